/*
 * Handles the server's answer to a migration request by starting a background task for each
 * incoming message, unless a task with the same name is already present. The task parses the JSON
 * and stops with an error on any return code other than OK or duplicate. Otherwise it saves any
 * authentication data and moves the current registration to its next step, persisting it and
 * adding a history entry. It then sets the migration step from the amount of data still to upload,
 * queues a structure sync, re-prepares the submissions that are in sending state, and unsubscribes
 * from the temporary response topic. When the task finishes, whether it succeeded or failed, the
 * message may be marked processed and the correlation ID is cleared. MQTT is disconnected for
 * OAuth and the result is passed to the registration bridge.
 */
package ish.de.ibm.com.bluepostboxsdk.network.receivers;

import ish.de.ibm.com.bluepostboxsdk.bridge.RegistrationBridge;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBERegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.authentication.AuthenticationDao;
import ish.de.ibm.com.bluepostboxsdk.database.history.HistoryRepository;
import ish.de.ibm.com.bluepostboxsdk.database.SubmissionMigrator;
import ish.de.ibm.com.bluepostboxsdk.database.node.NodeDatabase;
import ish.de.ibm.com.bluepostboxsdk.storage.status.RegistrationStatusDao;
import ish.de.ibm.com.bluepostboxsdk.data.segment.SegmentDao;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.model.migration.MigrationStep;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SentStatus;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SubmissionSupportModel;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoUpdateRequestResponse;
import ish.de.ibm.com.bluepostboxsdk.network.manager.MqttManager;
import ish.de.ibm.com.bluepostboxsdk.network.receivers.base.AbstractReceiver;
import ish.de.ibm.com.bluepostboxsdk.network.requests.clientSendData.SubmissionUploadHandler;
import ish.de.ibm.com.bluepostboxsdk.network.requests.syncStructure.SyncStructureRequestHandler;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicType;
import ish.de.ibm.com.bluepostboxsdk.submission.SubmissionRepository;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.DateUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.MigrationUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.List;

public class MigrationResponseReceiver extends AbstractReceiver {

    private static final String TAG = MigrationResponseReceiver.class.getSimpleName();

    /**
     * Code 1010 is accepted next to OK in processMigrationResponseMessage, so a repeated migration
     * request still updates the registration instead of failing.
     */
    private boolean isReturnCodeDuplicate(int returnCode) {
        return returnCode == 1010;
    }

    /**
     * Rebuilds the upload request for every submission node currently in sending state, with each
     * node in its own try block so one failure does not stop the rest.
     */
    private void prepareSendingSubmissionsForUpload() {
        List<Node> nodes = NodeDatabase.getInstance().getSubmissionNodesInSending();

        if (CollectionUtils.isNullOrEmpty(nodes)) {
            return;
        }

        for (Node node : nodes) {
            // Declared outside the try so the catch can tell whether loading worked; if
            // getSubmissionForSending throws, submission stays null and nothing is marked failed.
            Submission submission = null;
            try {
                SubmissionRepository subRepo = new SubmissionRepository();
                submission = subRepo.getSubmissionForSending(node.getNodeID(), false);
                SubmissionUploadHandler.newInstance(submission, false).prepareRequestForSending();
            } catch (Exception e) {
                LoggingUtil.error(TAG, e.getMessage());
                // A submission that loaded but could not be prepared is set to Failed, its node is
                // written back, and the segments grouped under its submission ID are deleted.
                if (submission != null) {
                    submission.setStatus(SentStatus.Failed);
                    NodeDatabase.getInstance().updateNode(SubmissionSupportModel.getSubmissionNodeFromSubmission(submission));
                    SegmentDao.getInstance().deleteByGroupId(submission.getSubmissionID());
                }
            }
        }
    }

    /**
     * Returns the updated registration status, or throws before any authentication or registration
     * data is written if the return code is rejected.
     */
    private RegistrationStatus processMigrationResponseMessage(String message) {
        BoUpdateRequestResponse response = this.deserializeJsonMessage(message, BoUpdateRequestResponse.class);

        checkBlackList(response);

        // Example: return code 0 or 1010 passes, while any other code, such as 5, records
        // MigrationRequestResponseFail and throws updateRequestFailedError.
        if (!isReturnCodeOk(response.getReturnCode()) && !isReturnCodeDuplicate(response.getReturnCode())) {
            SubmissionMigrator.getInstance().updateMigrationStatus(MigrationStep.MigrationRequestResponseFail);
            throw BluePostBoxError.updateRequestFailedError();
        }

        if (null != response.getAuthenticationData()) {
            // The expiry arrives as an ISO 8601 string and is turned into a timestamp before the
            // authentication data is saved.
            response.getAuthenticationData().setExpiryTimestamp(DateUtils.getTimeFromISO8601(response.getAccessTokenExpiryDate()));
            AuthenticationDao.getInstance().save(response.getAuthenticationData());
        }

        RegistrationStatus status = RegistrationBridge.getInstance().getCurrentRegistration();
        status.setRegistrationId(response.getRegistrationID());
        RegistrationStatus.REGISTRATION_STATUS_STEP step;

        // A non-empty code hint means the server expects a second verification step; an empty or
        // missing hint ends the registration as Completed.
        if (!StrUtils.isNullOrEmpty(response.getVerificationCodeHint())) {
            status.setVerificationCodeHint(response.getVerificationCodeHint());
            step = RegistrationStatus.REGISTRATION_STATUS_STEP.WaitingForSecondStep;
        } else {
            step = RegistrationStatus.REGISTRATION_STATUS_STEP.Completed;
        }

        status.setRegistrationStep(step);
        status.setRetriesLeftCount(response.getRetriesLeftCount());
        status.setVerificationCodeExpiryDate(DateUtils.getTimeFromISO8601(response.getVerificationCodeExpiryDate()));
        status.setFeatureStatus(1);
        status.setDate(System.currentTimeMillis());

        // The status is both updated in its own store and appended to the history, so each
        // accepted response leaves a history record.
        RegistrationStatusDao.getInstance().updateEntity(status);
        HistoryRepository.getInstance().insertRegistrationStatus(status);

        // Clears the stored update request time only after the response was accepted and saved.
        SharedPreferencesUtil.getInstance().removeUpdateRequestTime();
        
        LoggingUtil.debug(TAG, ".processMigrationResponseMessage() success");

        return status;
    }

    @Override
    protected Topic getResponseTopic() {
        return TopicFactory.getMigrationRequestTopic_Response();
    }

    @Override
    public void processIncomingMessage(final String message, final long messageId) {

        // If a task with this name is still present, this message is ignored here and is not
        // marked processed by this method.
        if (BluePostBoxTask.containsTask("action_process_migration_response")) {
            return;
        }

        BluePostBoxTask<RegistrationStatus> migrationResponseTask = new BluePostBoxTask<>("action_process_migration_response",
                new IBERegistrationStatus() {
                    public RegistrationStatus handleMigrationResponse() throws Exception {
                        RegistrationStatus result = processMigrationResponseMessage(message);

                        // Any data left to upload puts migration into waiting for permission and
                        // sends a notice of the change; zero or less completes the migration at
                        // once.
                        if (SharedPreferencesUtil.getInstance().getDataAmountToBeUploadedAfterMigration() > 0) {
                            SubmissionMigrator.getInstance().updateMigrationStatus(
                                MigrationStep.WaitingForContentUploadPermission);
                            MigrationUtils.notifyMigrationStatusChange();
                        } else {
                            SubmissionMigrator.getInstance().markMigrationComplete();
                        }

                        // These requests are queued only after the registration has been stored,
                        // so they run with the new registration data.
                        SyncStructureRequestHandler.newInstance().prepareRequestForSending();
                        prepareSendingSubmissionsForUpload();
                        MqttManager.getInstance().unsubscribeFromTemporaryTopic(TopicType.MigrationResponse);

                        return result;
                    }

                    @Override
                    public Object executeInBackground() throws Exception {
                        return handleMigrationResponse();
                    }

                    @Override
                    public void onReceiveResult(BluePostBoxTaskResponse<RegistrationStatus> result) {
                        // Runs on success and on error alike, but a password-required error keeps
                        // the stored message unmarked.
                        markIncomingMessageAsProcessedIfNeeded(result, messageId);
                        SharedPreferencesUtil.getInstance().removeMigrationRequestCorrelationID();
                        MqttManager.getInstance().disconnectForOAuth();
                        RegistrationBridge.getInstance().onMigrationResponseReceived(result);
                    }
                });
        migrationResponseTask.executeOnExecutor(BluePostBoxTask.BACKGROUND_EXECUTOR);
    }

    /**
     * True makes the base class save each matching message to the unprocessed store first and
     * process it from there with a real message ID.
     */
    @Override
    protected boolean processIncomingMessagesViaUnprocessed() {
        return true;
    }
}
