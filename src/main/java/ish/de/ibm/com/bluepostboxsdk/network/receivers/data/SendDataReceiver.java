/*
 * Handles send-data replies that deliver new data. processIncomingMessage queues one background
 * task per message ID. That task either inserts a whole ReceivedData JSON directly, or stores the
 * segment and inserts only once its group can be unified into one message. The result callback
 * then passes the received data to BluePostBoxBridge. It sends either the new messages and
 * additional infos or, when the reply contains submissions, the synced submissions.
 * Medical-record, person, medical-area, insurance-policy, record-detail and custom data updates
 * follow.
 */
package ish.de.ibm.com.bluepostboxsdk.network.receivers.data;

import com.google.gson.Gson;

import ish.de.ibm.com.bluepostboxsdk.bridge.BluePostBoxBridge;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBEReceivedData;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.data.segment.SegmentDao;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.ReceivedData;
import ish.de.ibm.com.bluepostboxsdk.model.document.Segment;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;
import ish.de.ibm.com.bluepostboxsdk.network.bo.UnprocessedMessage;
import ish.de.ibm.com.bluepostboxsdk.network.manager.InsertReceivedDataResponse;
import ish.de.ibm.com.bluepostboxsdk.network.manager.UnprocessedMessagesManager;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.MqttException;

public class SendDataReceiver extends BaseDataReceiver {

    private static final String TAG = SendDataReceiver.class.getSimpleName();

    /**
     * Both paths end in insertReceivedData; they differ only in the segmented flag and group ID
     * passed on, false and null for a whole message, true and the group ID for a unified one.
     */
    private synchronized InsertReceivedDataResponse processReceivedDataResponse(String message, long messageId, String topic)
            throws BluePostBoxError, MqttException, InterruptedException {
        LoggingUtil.info(TAG, ".processReceivedDataResponse() for messageID " + messageId);
        InsertReceivedDataResponse insertReceivedDataResponse;
        if (!isSegment(message)) {
            insertReceivedDataResponse = insertReceivedData(new Gson().fromJson(message, ReceivedData.class), messageId, false, null, true);
        } else {
            // The segment is stored under the given topic name first, then its group is checked
            // for completeness.
            Segment segment = insertSegment(message, topic);
            insertReceivedDataResponse = processReceivedDataSegment(segment, messageId);
        }
        return insertReceivedDataResponse;
    }

    @Override
    protected Topic getResponseTopic() {
        return TopicFactory.getSendDataTopic_Response();
    }

    @Override
    public synchronized void processIncomingMessage(String message, final long messageId) {
        // As in the restore receiver, a task ID from a fixed prefix and the message ID prevents
        // queuing a second task for a message still in the queue.
        String taskID = StrUtils.getString("a_p_m_", messageId);

        if (BluePostBoxTask.containsTask(taskID)) {
            return;
        }

        final String json = message;
        new BluePostBoxTask(taskID, new IBEReceivedData() {

            public InsertReceivedDataResponse processMessage() throws Exception {
                return processReceivedDataResponse(json, messageId, getResponseTopic().getName());
            }

            @Override
            public Object executeInBackground() throws Exception {
                return processMessage();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<InsertReceivedDataResponse> response) {
                // Only failed tasks are marked processed in this callback; a successful task is
                // not marked here.
                if (response.getError() != null) {
                    UnprocessedMessagesManager.getInstance().markMessageAsProcessed(messageId);
                }
                // An incomplete segment group yields a response without received data, so nothing
                // is dispatched until the group is complete.
                if (response.getBody() == null || response.getBody().getReceivedData() == null) {
                    return;
                }

                Map<String, Submission> submissions = response.getBody().getReceivedData().getSubmissionsMap();
                // Messages and additional infos are dispatched only when the reply has no
                // submissions. Otherwise only the submissions are sent, copied from the map's
                // values into a list.
                if (CollectionUtils.isNullOrEmpty(submissions)) {
                    BluePostBoxBridge.getInstance().onNewMessageReceived(response.getBody().getReceivedData().getMessages());
                    if (!CollectionUtils.isNullOrEmpty(response.getBody().getReceivedData().getAdditionalInfos())) {
                        BluePostBoxTaskResponse<List<AdditionalInfo>> taskResponse = new BluePostBoxTaskResponse<>();
                        taskResponse.setBody(response.getBody().getReceivedData().getAdditionalInfos());
                        BluePostBoxBridge.getInstance().onNewAdditionalInfoReceived(taskResponse);
                    }
                } else {
                    BluePostBoxBridge.getInstance().onSyncSubmissionReceived(new ArrayList<>(submissions.values()));
                }

                // These syncs run for every reply that has received data, whichever branch was
                // taken above.
                BluePostBoxBridge.getInstance().onDeleteMedicalRecords(response.getBody().getReceivedData().medicalRecordIDs());
                BluePostBoxBridge.getInstance().onSyncMedicalRecordsList(response.getBody().getReceivedData()
                        .getMedicalRecordsLite());
                BluePostBoxBridge.getInstance().onSyncPersonMap(response.getBody().getReceivedData().getPersonMap());
                BluePostBoxBridge.getInstance().onSyncMedicalAreaMap(response.getBody().getReceivedData().getMedicalAreaMap());
                BluePostBoxBridge.getInstance().onSyncInsurancePolicy(response.getBody().getReceivedData()
                        .insurancePoliciesNeedsUpdate());
                BluePostBoxBridge.getInstance().onSyncMedicalRecordDetail(response.getBody().getReceivedData()
                        .getUpdatedMedicalRecordsDetailIDs());
                BluePostBoxBridge.getInstance().dispatchBpbData(response.getBody().getReceivedData().getCustomBpbData());
            }
        }).executeOnExecutor(BluePostBoxTask.BACKGROUND_EXECUTOR);
    }

    @Override
    protected boolean processIncomingMessagesViaUnprocessed() {
        return true;
    }

    /**
     * Returns an empty InsertReceivedDataResponse when the group cannot yet be turned into one
     * message, so the callback finds no received data and dispatches nothing.
     */
    protected InsertReceivedDataResponse processReceivedDataSegment(Segment current, long messageId)
            throws MqttException, InterruptedException {
        InsertReceivedDataResponse insertReceivedDataResponse = new InsertReceivedDataResponse();
        UnprocessedMessage unprocessedMessage = generateMessageFromSegments(current.getGroupID());
        if (unprocessedMessage != null) {
            LoggingUtil.info(TAG, "All segments from group id: " + current.getGroupID() + " are received. Process message ");
            insertReceivedDataResponse = insertReceivedData(new Gson().fromJson(unprocessedMessage.getMessage(), ReceivedData.class),
                    messageId, true, current.getGroupID(), true);
        } else {
            LoggingUtil.info(TAG, ".processReceivedDataResponse() message not generated for group id: " + current.getGroupID());
            // The raw message is marked processed only while the group is incomplete, since its
            // segment is already stored; a group that is complete but produced no message leaves
            // the incoming message unmarked.
            if (!SegmentDao.getInstance().isComplete(current.getGroupID())) {
                UnprocessedMessagesManager.getInstance().markMessageAsProcessed(messageId);
            }
        }
        return insertReceivedDataResponse;
    }

}
