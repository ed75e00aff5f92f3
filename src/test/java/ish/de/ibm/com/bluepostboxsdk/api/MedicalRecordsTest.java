package ish.de.ibm.com.bluepostboxsdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.BpbRig;
import ish.de.ibm.com.bluepostboxsdk.MedicalRecordSDK;
import ish.de.ibm.com.bluepostboxsdk.client.DeleteDataCallback;
import ish.de.ibm.com.bluepostboxsdk.client.akte.MedicalRecordDetailsCallback;
import ish.de.ibm.com.bluepostboxsdk.client.medicalRecord.CustomMedicalRecordCallback;
import ish.de.ibm.com.bluepostboxsdk.client.medicalRecord.MedicalAreasCallback;
import ish.de.ibm.com.bluepostboxsdk.client.medicalRecord.MedicalRecordCallback;
import ish.de.ibm.com.bluepostboxsdk.client.medicalRecord.MedicalRecordSaveCallback;
import ish.de.ibm.com.bluepostboxsdk.client.medicalRecord.PersonsCallback;
import ish.de.ibm.com.bluepostboxsdk.client.medicalRecord.RegisteredUsersCallback;
import ish.de.ibm.com.bluepostboxsdk.client.query.MedicalRecordQueryParams;
import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoFormatType;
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
        record.setMedicalAreaIDs(List.of("allgemeinmedizin"));
        SectionSimpleTextField diagnosis = new SectionSimpleTextField();
        diagnosis.setKey("Diagnose");
        diagnosis.setCaption("Diagnose");
        diagnosis.setValue("Erkältung");
        diagnosis.setDisplayFormat(AdditionalInfoFormatType.STRING);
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

        String id = all().values().stream().filter(lite -> "Kontrolle beim Hausarzt".equals(lite.getTitle()))
                .map(MedicalRecordLite::getMedicalRecordID).findFirst().orElseThrow();
        MedicalRecord stored = details(id);
        SectionDiscussedTopics discussed = (SectionDiscussedTopics) stored.getDetailsSections().get(1);
        assertEquals("Impfung", discussed.getDiscussedTopics().get(0).getTitle());
        await("the upload", () -> received().contains("Erkältung"));

        Outcome<Map<String, ?>> areas = new Outcome<>();
        records().getAllMedicalAreas(areas.callback(MedicalAreasCallback.class));
        assertNotNull(areas.await("areas"));
        Outcome<Map<String, ?>> persons = new Outcome<>();
        records().getAllPersons(persons.callback(PersonsCallback.class));
        assertNotNull(persons.await("persons"));
        Outcome<List<String>> users = new Outcome<>();
        records().getRegisteredUsers(users.callback(RegisteredUsersCallback.class));
        assertNotNull(users.await("users"));

        stored.setTitle("Kontrolle beim Hausarzt, erledigt");
        Outcome<MedicalRecord> saved = new Outcome<>();
        records().saveMedicalRecord(stored, saved.callback(MedicalRecordSaveCallback.class));
        saved.await("save");
        assertEquals("Kontrolle beim Hausarzt, erledigt", details(id).getTitle());

        Outcome<String> topicDeleted = new Outcome<>();
        records().deleteDiscussedTopics(List.of(discussed.getDiscussedTopics().get(0).getId()), topicDeleted.callback(DeleteDataCallback.class));
        assertEquals("OK", topicDeleted.await("delete topic"));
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
        assertTrue(!all().containsKey(id));
    }

    private static String received() {
        try {
            return KeyValueSubmissionTest.received();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
