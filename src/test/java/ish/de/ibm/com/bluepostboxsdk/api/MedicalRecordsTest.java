/*
 * Tests the medical-records API. One test creates a custom record with a text section and a
 * discussed-topics section, finds it in the record list, and reads its details. It then checks the
 * upload, renames the record, deletes its topic and then the record, and checks that null is
 * refused. The other test has the backend push areas, persons and policies, then reads them back.
 * all() and details() each wait on their callback. The map keys asserted, such as persons-2 for
 * Max Muster, follow the order in which entries were pushed.
 */
package ish.de.ibm.com.bluepostboxsdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.BpbRig;
import ish.de.ibm.com.bluepostboxsdk.MedicalRecordSDK;
import ish.de.ibm.com.bluepostboxsdk.client.DeleteDataCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MedicalAreasForCustomMedicalRecordCallback;
import ish.de.ibm.com.bluepostboxsdk.client.akte.MedicalRecordDetailsCallback;
import ish.de.ibm.com.bluepostboxsdk.client.medicalRecord.CustomMedicalRecordCallback;
import ish.de.ibm.com.bluepostboxsdk.client.medicalRecord.InsurancePolicyCallback;
import ish.de.ibm.com.bluepostboxsdk.client.medicalRecord.MedicalAreasCallback;
import ish.de.ibm.com.bluepostboxsdk.client.medicalRecord.MedicalRecordCallback;
import ish.de.ibm.com.bluepostboxsdk.client.medicalRecord.MedicalRecordSaveCallback;
import ish.de.ibm.com.bluepostboxsdk.client.medicalRecord.PersonsCallback;
import ish.de.ibm.com.bluepostboxsdk.client.medicalRecord.RegisteredUsersCallback;
import ish.de.ibm.com.bluepostboxsdk.client.query.MedicalRecordQueryParams;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoFormatType;
import ish.de.ibm.com.bluepostboxsdk.model.akte.MedicalArea;
import ish.de.ibm.com.bluepostboxsdk.model.akte.Person;
import ish.de.ibm.com.bluepostboxsdk.model.insurancePolicies.InsurancePolicy;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.MedicalRecord;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.MedicalRecordLite;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.details.DiscussedTopic;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.details.SectionDiscussedTopics;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.details.SectionSimpleTextField;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.details.SectionTitle;

import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class MedicalRecordsTest extends BpbRig {

    private static MedicalRecordSDK records() {
        return BluePostBoxSDK.getInstance().medicalRecordsAPI();
    }

    /**
     * Lists every record, keyed by medical record id. The query sets the MEDICALRECORD view
     * selector explicitly.
     */
    private static Map<String, MedicalRecordLite> all() throws Exception {
        Outcome<Map<String, MedicalRecordLite>> records = new Outcome<>();
        MedicalRecordQueryParams all = new MedicalRecordQueryParams();
        all.setViewSelector(ViewSelector.MEDICALRECORD);
        records().getMedicalRecordsWithQueryParams(all, records.callback(MedicalRecordCallback.class));
        return records.await("medical records");
    }

    private static MedicalRecord details(String id) throws Exception {
        Outcome<MedicalRecord> details = new Outcome<>();
        records().getMedicalRecordDetailsByID(id, details.callback(MedicalRecordDetailsCallback.class));
        return details.await("details");
    }

    @Test
    public void writesAReadsBackAndDeletesACustomMedicalRecord() throws Exception {
        register();
        MedicalRecord record = new MedicalRecord();
        record.setTitle("Kontrolle beim Hausarzt");
        record.setTreatmentStart("2026-12-01");
        record.setTreatmentEnd("2026-12-01");
        record.setIconType("stethoskop");
        record.setPersonID("ich");
        // The two area ids are read back three ways below: from the list entry, from the details,
        // and from getMedicalAreasForCustomMedicalRecord. Each must give the same ids in the same
        // order.
        record.setMedicalAreaIDs(List.of("allgemeinmedizin", "zahnmedizin"));
        SectionSimpleTextField diagnosis = new SectionSimpleTextField();
        diagnosis.setKey("Diagnose");
        diagnosis.setCaption("Diagnose");
        diagnosis.setValue("Erkältung");
        diagnosis.setDisplayFormat(AdditionalInfoFormatType.STRING);
        // Sections are expected back in the order added, so index 1 in the details is the
        // discussed-topics section. The casts to SectionDiscussedTopics below depend on that
        // order.
        record.addDetailSection(diagnosis);
        SectionDiscussedTopics topics = new SectionDiscussedTopics();
        topics.setSectionTitle(new SectionTitle("Besprochen"));
        topics.setShowAllLinkText("Alle");
        DiscussedTopic topic = new DiscussedTopic();
        topic.setTitle("Impfung");
        topics.addDiscussedTopic(topic);
        record.addDetailSection(topics);
        Outcome<String> created = new Outcome<>();
        records().saveCustomMedicalRecord(record, created.callback(CustomMedicalRecordCallback.class));
        assertEquals("OK", created.await("create"));

        // The create callback returns only "OK", not the new id. The record is therefore found in
        // the list by its title, and its id is taken from there.
        MedicalRecordLite lite = all().values().stream().filter(one -> "Kontrolle beim Hausarzt".equals(one.getTitle()))
                .findFirst().orElseThrow();
        String id = lite.getMedicalRecordID();
        MedicalRecord stored = details(id);
        // The full MedicalRecord is checked as a MedicalRecordLite, so the list entry and the
        // details pass the same assertions.
        for (MedicalRecordLite read : List.of(lite, stored)) {
            assertEquals("ich", read.getPersonID());
            assertEquals(List.of("allgemeinmedizin", "zahnmedizin"), read.getMedicalAreaIDs());
        }
        SectionDiscussedTopics discussed = (SectionDiscussedTopics) stored.getDetailsSections().get(1);
        assertEquals("Impfung", discussed.getDiscussedTopics().get(0).getTitle());
        // The upload is shown by the diagnosis value appearing in the backend's received text.
        await("the upload", () -> received().contains("Erkältung"));
        Outcome<List<String>> areas = new Outcome<>();
        records().getMedicalAreasForCustomMedicalRecord(id, areas.callback(MedicalAreasForCustomMedicalRecordCallback.class));
        assertEquals(List.of("allgemeinmedizin", "zahnmedizin"), areas.await("areas of the record"));

        // Renaming the stored record and saving it must change the title both in freshly read
        // details and in a second upload.
        stored.setTitle("Kontrolle beim Hausarzt, erledigt");
        Outcome<MedicalRecord> saved = new Outcome<>();
        records().saveMedicalRecord(stored, saved.callback(MedicalRecordSaveCallback.class));
        saved.await("save");
        assertEquals("Kontrolle beim Hausarzt, erledigt", details(id).getTitle());
        await("the uploaded change", () -> received().contains("Kontrolle beim Hausarzt, erledigt"));

        Outcome<String> topicDeleted = new Outcome<>();
        // The topic id comes from the read-back section, not from the topic object built above.
        records().deleteDiscussedTopics(List.of(discussed.getDiscussedTopics().get(0).getId()), topicDeleted.callback(DeleteDataCallback.class));
        assertEquals("OK", topicDeleted.await("delete topic"));
        // Topic deletion completes later. The details are read again until the section has no
        // topics, and a read error counts as not done yet.
        await("the deleted topic", () -> {
            try {
                return ((SectionDiscussedTopics) details(id).getDetailsSections().get(1)).getDiscussedTopics().isEmpty();
            } catch (Exception e) {
                return false;
            }
        });

        Outcome<String> deleted = new Outcome<>();
        records().deleteMedicalRecord(id, deleted.callback(DeleteDataCallback.class));
        deleted.await("delete");
        // all() runs a fresh query, so the deleted id must be absent from it.
        assertFalse(all().containsKey(id));

        Outcome<String> refused = new Outcome<>();
        // A null record must be refused with the null-or-empty-parameter error code. The wait
        // stops on either outcome, so a success fails the assertion instead of waiting on.
        records().saveCustomMedicalRecord(null, refused.callback(CustomMedicalRecordCallback.class));
        await("the refusal", () -> refused.error != null || refused.body != null);
        assertEquals(BluePostBoxError.nullOrEmptyParameterError().getErrorCode(), refused.error.getErrorCode());
    }

    @Test
    public void readsTheInsurersMedicalAreasPersonsAndPolicies() throws Exception {
        String clientId = register().getClientId();
        // Pushes two areas, two persons and three policy rows of three strings each for this
        // client. The data reaches the SDK later, so it is polled for below.
        backend.pushMedicalData(clientId, List.of("Allgemeinmedizin", "Zahnmedizin"), List.of("Erika Muster", "Max Muster"),
                List.of(new String[]{"Versicherung", "Krankenversicherung", "0"}, new String[]{"Tarif", "Komfort", "0"},
                        new String[]{"Selbstbehalt", "300", "3"}));
        // getAllMedicalAreas is polled until both pushed areas are present. An
        // InterruptedException from the inner await is turned into an AssertionError.
        await("the medical data", () -> {
            try {
                Outcome<Map<String, MedicalArea>> areas = new Outcome<>();
                records().getAllMedicalAreas(areas.callback(MedicalAreasCallback.class));
                return areas.await("areas").size() == 2;
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        // After the wait, one fresh read checks the content, with the second pushed area under
        // medicalAreas-2.
        Outcome<Map<String, MedicalArea>> areas = new Outcome<>();
        records().getAllMedicalAreas(areas.callback(MedicalAreasCallback.class));
        assertEquals("Zahnmedizin", areas.await("areas").get("medicalAreas-2").getName());
        Outcome<Map<String, Person>> persons = new Outcome<>();
        records().getAllPersons(persons.callback(PersonsCallback.class));
        assertEquals("Max Muster", persons.await("persons").get("persons-2").getName());
        Outcome<List<String>> users = new Outcome<>();
        records().getRegisteredUsers(users.callback(RegisteredUsersCallback.class));
        // Only Erika Muster is expected as a registered user, although both persons were pushed.
        assertEquals(List.of("Erika Muster"), users.await("registered users"));
        Outcome<Map<String, InsurancePolicy>> policies = new Outcome<>();
        // Policies are read per person. persons-1 is expected to hold one policy made from the
        // pushed rows, with a title, a subtitle and a paragraph of title, value and unit.
        // persons-2 is expected to hold none.
        records().getInsurancePolicies("persons-1", policies.callback(InsurancePolicyCallback.class));
        InsurancePolicy policy = policies.await("insurance policies").get("insurancePolicies-1");
        assertEquals("Krankenversicherung", policy.getTitle());
        assertEquals("Komfort", policy.getSubTitle());
        assertEquals("Selbstbehalt", policy.getParagraphList().get(0).getTitle());
        assertEquals("300", policy.getParagraphList().get(0).getValue());
        assertEquals("€", policy.getParagraphList().get(0).getUnit());
        Outcome<Map<String, InsurancePolicy>> none = new Outcome<>();
        records().getInsurancePolicies("persons-2", none.callback(InsurancePolicyCallback.class));
        assertTrue(none.await("no insurance policies").isEmpty());
    }

    /**
     * Lets await conditions read the backend's received text by turning the checked exception of
     * KeyValueSubmissionTest.received into an AssertionError.
     */
    private static String received() {
        try {
            return KeyValueSubmissionTest.received();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
