/*
 * Tests the commonAPI store for the app's own data. A BPBData of one node and one additional info
 * is saved, read back through a matching BPBDataDefinition, uploaded to the backend replacement,
 * updated, deleted and cleared. The helpers note and stored use the same node id, node type 20 and
 * view selector, so a definition selects what was saved. An upload is judged done in two ways: the
 * backend's received text must contain the note, and uploadsSettled waits until the SDK's upload
 * task and pending-upload items are idle. The offline test disconnects MQTT and expects the upload
 * only after reconnecting.
 */
package ish.de.ibm.com.bluepostboxsdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.BpbRig;
import ish.de.ibm.com.bluepostboxsdk.client.BPBDataCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.GeneralInfoCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MqttConnectCallback;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.common.BPBData;
import ish.de.ibm.com.bluepostboxsdk.model.common.BPBDataDefinition;
import ish.de.ibm.com.bluepostboxsdk.model.common.definitions.AdditionalInfoDefinition;
import ish.de.ibm.com.bluepostboxsdk.model.common.definitions.AdditionalInfosDefinitions;
import ish.de.ibm.com.bluepostboxsdk.model.common.definitions.NodeDefinition;
import ish.de.ibm.com.bluepostboxsdk.model.common.definitions.NodesDefinitions;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfoValue;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.network.manager.MqttManager;
import ish.de.ibm.com.bluepostboxsdk.pendingupload.PendingUploadItemDao;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

import java.util.Collections;
import java.util.UUID;

import org.junit.Test;

/** The app's own data (commonAPI) under a view selector of its own, kept and sent to the server. */
public class BpbDataTest extends BpbRig {
    /**
     * App data goes under the EHEALTH view selector. Saving under BPB instead is the case that
     * clearsAppDataAndRefusesForeignData expects to be refused.
     */
    private static final int APP_DATA = ViewSelector.EHEALTH.getValue();

    /**
     * Builds one node and one additional info tied to it: the info's context id and type repeat
     * the node's id and type 20. Saving again with the same nodeId replaces the note rather than
     * adding one, as the size check of 1 in savesSendsUpdatesAndDeletesAppData shows.
     */
    private static BPBData note(RegistrationStatus registration, String nodeId, String text) {
        BPBData data = new BPBData(registration.getProviderId(), registration.getClientId(), APP_DATA);
        Node node = new Node();
        node.setNodeID(nodeId);
        node.setNodeType(20);
        node.setIndex(1);
        data.setNodes(Collections.singletonList(node));
        AdditionalInfo info = new AdditionalInfo();
        info.setKey("Notiz");
        info.setContextID(nodeId);
        info.setContextType(20);
        AdditionalInfoValue value = new AdditionalInfoValue();
        value.setValue(text);
        info.setValues(Collections.singletonList(value));
        data.setAdditionalInfos(Collections.singletonList(info));
        return data;
    }

    /**
     * Reads back one node by naming both the node and its additional infos with the same id and
     * type 20 that note uses. Once the node is deleted or cleared, the returned node list is
     * empty.
     */
    private static BPBData stored(RegistrationStatus registration, String nodeId) throws Exception {
        BPBDataDefinition definition = new BPBDataDefinition(registration.getProviderId(), registration.getClientId(), APP_DATA);
        definition.setNodesDefinitions((NodesDefinitions) new NodesDefinitions().addNewDefinition(new NodeDefinition(nodeId, 20)));
        definition.setAdditionalInfosDefinitions((AdditionalInfosDefinitions) new AdditionalInfosDefinitions()
                .addNewDefinition(new AdditionalInfoDefinition(nodeId, 20)));
        Outcome<BPBData> data = new Outcome<>();
        BluePostBoxSDK.getInstance().commonAPI().getData(definition, data.callback(BPBDataCallBack.class));
        return data.await("get data");
    }

    /**
     * Waits until no upload pass runs and every upload is acknowledged: a save while a pass runs starts none of its own
     * (the SDK runs one pass at a time), so its data would wait for the next one.
     */
    private static void uploadsSettled() throws InterruptedException {
        // Three conditions must hold together: no task named action_bpb_data_start_upload, no item
        // waiting to be sent, and none marked as sending. The received text alone shows that the
        // server got the data, not that the SDK has recorded the acknowledgment.
        await("the uploads to be acknowledged", () -> !BluePostBoxTask.containsTask("action_bpb_data_start_upload")
                && new PendingUploadItemDao().getNotSentItems().isEmpty() && new PendingUploadItemDao().getSendingItems().isEmpty());
    }

    @Test
    public void savesSendsUpdatesAndDeletesAppData() throws Exception {
        RegistrationStatus registration = register();
        // A fresh UUID is used as the node id, so the read-backs select only this test's node.
        String nodeId = UUID.randomUUID().toString();
        Outcome<String> saved = new Outcome<>();
        BluePostBoxSDK.getInstance().commonAPI().saveData(note(registration, nodeId, "Zahnarzt am Montag"), saved.callback(GeneralInfoCallback.class));
        saved.await("save");
        BPBData data = stored(registration, nodeId);
        assertEquals(nodeId, data.getNodes().get(0).getNodeID());
        assertEquals("Zahnarzt am Montag", data.getAdditionalInfos().get(0).getValues().get(0).getValue());
        // The upload runs after the save callback, so the test waits for the note to appear in the
        // backend's received text instead of asserting it at once.
        await("the upload", () -> received().contains("Zahnarzt am Montag"));
        // Settling before the update matters. A save made while this upload pass still runs would
        // start no pass of its own, and its data would wait.
        uploadsSettled();

        saved = new Outcome<>();
        BluePostBoxSDK.getInstance().commonAPI().saveData(note(registration, nodeId, "Zahnarzt am Dienstag"), saved.callback(GeneralInfoCallback.class));
        saved.await("update");
        // The node id is the same as before, so the update replaces the stored note and exactly
        // one additional info remains.
        assertEquals(1, stored(registration, nodeId).getAdditionalInfos().size());
        await("the uploaded update", () -> received().contains("Zahnarzt am Dienstag"));

        Outcome<String> deleted = new Outcome<>();
        // The delete takes the BPBData as read back from the store, not a newly built one.
        BluePostBoxSDK.getInstance().commonAPI().deleteData(stored(registration, nodeId), deleted.callback(GeneralInfoCallback.class));
        assertEquals("OK", deleted.await("delete"));
        assertTrue(stored(registration, nodeId).getNodes().isEmpty());
    }

    @Test
    public void clearsAppDataAndRefusesForeignData() throws Exception {
        RegistrationStatus registration = register();
        String nodeId = UUID.randomUUID().toString();
        Outcome<String> saved = new Outcome<>();
        BluePostBoxSDK.getInstance().commonAPI().saveData(note(registration, nodeId, "Impfpass"), saved.callback(GeneralInfoCallback.class));
        saved.await("save");
        Outcome<String> cleared = new Outcome<>();
        // The definition passed here names only provider, client and view selector, with no node
        // definitions. It still removes the saved node, as the empty node list read next shows.
        BluePostBoxSDK.getInstance().commonAPI().clearData(new BPBDataDefinition(registration.getProviderId(), registration.getClientId(), APP_DATA),
                cleared.callback(GeneralInfoCallback.class));
        assertEquals("OK", cleared.await("clear"));
        assertTrue(stored(registration, nodeId).getNodes().isEmpty());

        Outcome<String> refused = new Outcome<>();
        BPBData bpb = note(registration, nodeId, "Impfpass");
        // Switching the view selector to BPB makes the data foreign to commonAPI, so the save must
        // fail with the illegal-argument error code.
        bpb.setViewSelector(ViewSelector.BPB.getValue());
        BluePostBoxSDK.getInstance().commonAPI().saveData(bpb, refused.callback(GeneralInfoCallback.class));
        // The wait also stops on a body, so an unexpected success fails the assertion below
        // instead of waiting on.
        await("the refusal", () -> refused.error != null || refused.body != null);
        assertEquals(BluePostBoxError.illegalArgumentException("").getErrorCode(), refused.error.getErrorCode());
    }

    @Test
    public void keepsAppDataSavedOfflineAndSendsItAfterReconnecting() throws Exception {
        RegistrationStatus registration = register();
        // While MQTT is disconnected the save still completes, but nothing reaches the backend.
        MqttManager.getInstance().disconnect();
        Outcome<String> saved = new Outcome<>();
        try {
            BluePostBoxSDK.getInstance().commonAPI().saveData(note(registration, UUID.randomUUID().toString(), "Blutdruck 120/80"),
                    saved.callback(GeneralInfoCallback.class));
            saved.await("save offline");
            assertFalse(received().contains("Blutdruck 120/80"));
        } finally {
            // Reconnecting sits in finally, so the connection comes back for later tests even if
            // the offline checks fail. The connect callback is then removed from the SDK.
            Outcome<String> connected = new Outcome<>();
            BluePostBoxSDK.getInstance().connect(connected.callback(MqttConnectCallback.class));
            assertEquals("OK", connected.await("reconnect"));
            BluePostBoxSDK.getInstance().removeConnectCallback();
        }
        // The offline note must arrive after reconnecting. uploadsSettled then leaves no pending
        // upload for the next test.
        await("the upload after reconnecting", () -> received().contains("Blutdruck 120/80"));
        uploadsSettled();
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
