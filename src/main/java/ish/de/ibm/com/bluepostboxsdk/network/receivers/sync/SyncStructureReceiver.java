/*
 * Handles the server's reply to a sync-structure request and reuses the ID-update logic it
 * inherits from ClientSendDataReceiver. When a task named "action_process_syncStructure" already
 * exists, the message is ignored. Otherwise a background task deserializes the reply, checks the
 * blacklist and the return code, and applies server IDs from each client data response entry. It
 * then marks the migrated structure as sent and prepares content uploads for the stored
 * submissions. After that it leaves the temporary response topic, and the result callback decides
 * whether the incoming message counts as processed.
 */
package ish.de.ibm.com.bluepostboxsdk.network.receivers.sync;

import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.database.node.NodeDatabase;
import ish.de.ibm.com.bluepostboxsdk.database.node.SubmissionDatabase;
import ish.de.ibm.com.bluepostboxsdk.data.segment.SegmentDao;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoClientSendDataResponse;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoSyncStructureResponse;
import ish.de.ibm.com.bluepostboxsdk.network.manager.MqttManager;
import ish.de.ibm.com.bluepostboxsdk.network.receivers.data.ClientSendDataReceiver;
import ish.de.ibm.com.bluepostboxsdk.network.requests.clientSendData.MigratedSubmissionUploadHandler;
import ish.de.ibm.com.bluepostboxsdk.network.requests.syncStructure.SyncStructureRequestHandler;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicType;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;

import org.eclipse.paho.client.mqttv3.MqttException;

public class SyncStructureReceiver extends ClientSendDataReceiver {

    @Override
    protected Topic getResponseTopic() {
        return TopicFactory.getSyncStructureTopic_Response();
    }

    @Override
    public void processIncomingMessage(final String message, final long messageId) {
        // When the check finds a task of this name, the method returns without starting work and
        // without marking messageId processed.
        if (BluePostBoxTask.containsTask("action_process_syncStructure")) return;

        new BluePostBoxTask("action_process_syncStructure", new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() {
                processSyncStructureMessage(message);
                // This runs only when processing finishes without throwing. SynchronizeReceiver,
                // by contrast, unsubscribes in a finally block.
                MqttManager.getInstance().unsubscribeFromTemporaryTopic(TopicType.SyncStructureResponse);
                return null;
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse response) {
                // Passes the task outcome and messageId to the inherited helper, which decides
                // from the outcome whether to mark the message processed.
                markIncomingMessageAsProcessedIfNeeded(response, messageId);
            }
        }).executeOnExecutor(BluePostBoxTask.BACKGROUND_EXECUTOR, new Void[0]);
    }

    /**
     * The steps run in a fixed order. The blacklist is checked before the return code. IDs are
     * updated before the structure is marked sent. Content uploads are prepared last, so they
     * start only after both earlier steps have succeeded.
     */
    private void processSyncStructureMessage(String message) {
        BoSyncStructureResponse response = deserializeJsonMessage(message, BoSyncStructureResponse.class);
        checkBlackList(response);
        if (!isReturnCodeOk(response.getReturnCode())) {
            throw BluePostBoxError.serverError(response.getReturnMessage(), response.getReturnCode());
        }
        // A null or empty list skips the ID updates, but the structure is still marked sent and
        // uploads are still prepared.
        if (!CollectionUtils.isNullOrEmpty(response.getClientDataResponse())) {
            for (BoClientSendDataResponse clientDataResponse : response.getClientDataResponse()) {
                updateMessageAndAttachmentsIDs(clientDataResponse);
            }
        }
        SyncStructureRequestHandler.newInstance().markMigratedStructureAsSent();
        prepareSubmissionsForContentUpload();
    }

    /**
     * Walks every stored submission and skips null entries. Three examples: a submission with
     * timestamp 0 and 3 photos goes on to upload even when segments exist; one with timestamp 5
     * and stored segments is skipped; one with 0 photos is always skipped.
     */
    private void prepareSubmissionsForContentUpload() {
        for (Submission submission : SubmissionDatabase.getInstance().getSubmissionList()) {
            if (submission == null) continue;
            long migrationUploadTimestamp = submission.getMigrationUploadTimestamp();
            // The short-circuit means segments are looked up only for submissions with a positive
            // migration timestamp. If any are stored, the submission is skipped.
            if (migrationUploadTimestamp > 0 && SegmentDao.getInstance().hasSegmentsForGroupId(submission.getSubmissionID())) continue;
            // A submission goes on to upload only if it has at least one photo.
            if (NodeDatabase.getInstance().countPhotosByRootNodeID(submission.getSubmissionID()) <= 0) continue;
            MigratedSubmissionUploadHandler contentUpload = MigratedSubmissionUploadHandler.newInstance(submission);
            // The request is prepared before the segment upload is attempted, and this order is
            // kept for each submission.
            contentUpload.prepareRequestForSending();
            try {
                // Only MqttException is caught here. Any other exception leaves the loop and fails
                // the whole task.
                contentUpload.uploadSegmentsIfNeeded();
            } catch (MqttException e) {
                e.printStackTrace();
                // The segments stay NotSent for the migration upload passes, and the remaining
                // submissions are still prepared.
            }
        }
    }

    @Override
    protected boolean processIncomingMessagesViaUnprocessed() {
        return true;
    }
}
