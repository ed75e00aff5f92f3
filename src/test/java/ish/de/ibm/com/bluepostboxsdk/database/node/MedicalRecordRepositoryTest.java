/*
 * Stores medical records as nodes of type 6 with additional info rows, then checks the
 * repository's query, load and delete. record writes one node and two encrypted info rows,
 * nodeName and personID, each with one value. The test filters by person and loads by an id list.
 * It then deletes one record and checks that a query with no person filter returns only the other.
 */
package ish.de.ibm.com.bluepostboxsdk.database.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ish.de.ibm.com.bluepostboxsdk.BpbTestSdk;
import ish.de.ibm.com.bluepostboxsdk.additionalinfo.AdditionalInfoDao;
import ish.de.ibm.com.bluepostboxsdk.client.query.MedicalRecordQueryParams;
import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoImportance;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfoValue;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.MedicalRecordLite;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MedicalRecordRepositoryTest {

    /**
     * A record is a node of type 6 under the MEDICALRECORD view selector, plus its name at HIGH
     * importance and its person at LOW importance. The query reads its title from nodeName and its
     * person from personID.
     */
    private static void record(String id, String name, String person) {
        Node node = new Node();
        node.setNodeID(id);
        node.setNodeType(6);
        node.setViewSelector(ViewSelector.MEDICALRECORD.getValue());
        NodeDatabase.getInstance().insertNode(node);
        info(id, "nodeName", AdditionalInfoImportance.HIGH, name);
        info(id, "personID", AdditionalInfoImportance.LOW, person);
    }

    /**
     * Context id and context type 6 tie the info row to the node written by record. The row holds
     * exactly one value, kept in a mutable ArrayList.
     */
    private static void info(String id, String key, AdditionalInfoImportance importance, String text) {
        AdditionalInfo info = new AdditionalInfo();
        info.setContextID(id);
        info.setContextType(6);
        info.setKey(key);
        info.setImportance(importance);
        info.setViewSelector(ViewSelector.MEDICALRECORD.getValue());
        info.setEncrypted(true);
        info.setExtraData("0");
        AdditionalInfoValue value = new AdditionalInfoValue();
        value.setValue(text);
        info.setValues(new ArrayList<>(Collections.singletonList(value)));
        AdditionalInfoDao.getInstance().insert(info);
    }

    @Test
    public void findsRecordsByPersonAndDeletesThem() {
        BpbTestSdk.init();
        record("mr1", "Knie", "person-a");
        record("mr2", "Schulter", "person-b");
        MedicalRecordRepository repository = MedicalRecordRepository.getInstance();

        MedicalRecordQueryParams params = new MedicalRecordQueryParams();
        params.setPersonID("person-a");
        params.setViewSelector(ViewSelector.MEDICALRECORD);
        // The result is keyed by node id. With personID person-a only mr1 matches, and its title
        // is the nodeName value Knie.
        Map<String, MedicalRecordLite> found = repository.queryMedicalRecords(params);
        assertEquals(Collections.singleton("mr1"), found.keySet());
        assertEquals("Knie", found.get("mr1").getTitle());
        // Loading by an explicit id list applies no person filter, so both mr1 and mr2 come back.
        Map<String, MedicalRecordLite> loaded = repository.loadMedicalRecords(java.util.Arrays.asList("mr1", "mr2"), ViewSelector.MEDICALRECORD);
        assertEquals(2, loaded.size());
        assertEquals("person-b", loaded.get("mr2").getPersonID());

        // After deleteNodeById, the node lookup gives null and the person-a query is empty.
        // Clearing personID removes the person condition, so only mr2 is left.
        repository.deleteNodeById("mr1");
        assertNull(NodeDatabase.getInstance().findNode("mr1", ViewSelector.MEDICALRECORD.getValue()));
        assertTrue(repository.queryMedicalRecords(params).isEmpty());
        params.setPersonID(null);
        assertEquals(Collections.singleton("mr2"), repository.queryMedicalRecords(params).keySet());
    }
}
