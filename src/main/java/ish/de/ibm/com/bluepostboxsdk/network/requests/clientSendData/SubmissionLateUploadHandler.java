/*
 * Prepares and uploads a stored submission again as a late upload, reusing the parent's submission
 * flow but with its own segment group ID, send logic, address type and an upload limit of 1.
 * prepareRequestForSending adds the submission content, then the stored status messages, then
 * builds segments under a group ID prefixed with "lu_". uploadSegmentsIfNeeded gates each attempt:
 * it checks the late upload step and Wi-Fi state, resets this group's segments to NotSent when any
 * are eligible for re-upload, then takes a class-wide flag. While that flag is set no instance
 * starts another upload; unlockUpload clears it, or it is forced clear 15 s after the last start.
 */
package ish.de.ibm.com.bluepostboxsdk.network.requests.clientSendData;

import ish.de.ibm.com.bluepostboxsdk.data.segment.SegmentDao;
import ish.de.ibm.com.bluepostboxsdk.d.message.PhotoMessageDao;
import ish.de.ibm.com.bluepostboxsdk.nodedetail.NodeDetailDao;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.document.Segment;
import ish.de.ibm.com.bluepostboxsdk.model.photo.LateUploadStep;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SentStatus;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoClientSendDataRequest;
import ish.de.ibm.com.bluepostboxsdk.network.manager.PublishContext;
import ish.de.ibm.com.bluepostboxsdk.status.NetworkConnectionStatus;
import ish.de.ibm.com.bluepostboxsdk.utils.DateUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.paho.client.mqttv3.MqttException;

public class SubmissionLateUploadHandler extends SubmissionUploadHandler {

    private static final String TAG = SubmissionLateUploadHandler.class.getSimpleName();

    /**
     * Age after which a held upload flag counts as stale: 15 s, i.e. 15000 ms past lastUploadTime.
     */
    private static final long UPLOAD_LOCK_TIMEOUT = TimeUnit.SECONDS.toMillis(15);
    /**
     * Shared by every instance; uploadSegmentsIfNeeded reads and sets it under the class lock, and
     * unlockUpload or forceUnlockIfNeeded clears it.
     */
    private static AtomicBoolean isUploadInProgress = new AtomicBoolean(false);
    /**
     * Time in ms when the last upload was started here; written only after a successful start,
     * under the class lock.
     */
    private static long lastUploadTime;

    /**
     * Private so instances come only from newInstance, which fills the submission, registration,
     * session key and builder.
     */
    private SubmissionLateUploadHandler() {
    }

    /**
     * Adds messages in list order; those flagged as encrypted are replaced by the result of
     * encryptMessageFields before being added, the rest go in as stored. An empty list adds
     * nothing.
     */
    private void addMessagesToRequestWithEncryptionLogic(List<Message> messages) {
        LoggingUtil.debug(TAG, String.format(Locale.getDefault(), ".addMessagesToRequestWithEncryptionLogic() entered. %d messages will be added.", messages.size()));
        for (Message msg : messages) {
            if (msg.isEncrypted()) {
                msg = encryptMessageFields(msg);
            }
            addMessageToRequest(msg);
        }
    }

    private void addStatusMessagesToRequest() {
        LoggingUtil.debug(TAG, ".addStatusMessagesToRequest() entered");

        List<Message> messages;
        // Invoice submissions, plain or with key values, have their messages looked up by item ID;
        // every other kind by node. Both lookups use the submission ID.
        if (submission.isInvoice() || submission.isInvoiceWithKeyValues()) {
            messages = PhotoMessageDao.newInstance().getMessagesByItemId(submission.getSubmissionID());
        } else {
            messages = PhotoMessageDao.newInstance().getMessagesByNode(submission.getSubmissionID());
        }

        addMessagesToRequestWithEncryptionLogic(messages);
    }

    private void decreaseUploadedSubmissionsCount() {
        LoggingUtil.debug(TAG, ".decreaseUploadedSubmissionsCount() entered");

        // Keeps the persisted late-uploaded submissions count from going below zero: 3 becomes 2,
        // while 0 stays 0 and is only logged.
        if (SharedPreferencesUtil.getInstance().getLateUploadedSubmissionsCount() > 0) {
            SharedPreferencesUtil.getInstance().setLateUploadedSubmissionsCount(SharedPreferencesUtil.getInstance().getLateUploadedSubmissionsCount() - 1);
        } else {
            LoggingUtil.error(TAG, ".decreaseUploadedSubmissionsCount() UPLOADED SUBMISSIONS COUNTER NOT DECREASED DUE TO 0 REACHED");
        }
    }

    /**
     * Clears the shared flag only when it is set and 15 s have passed since lastUploadTime: set at
     * 10000 ms, it is cleared from 25000 ms on. Called under the class lock.
     */
    private void forceUnlockIfNeeded() {
        LoggingUtil.debug(TAG, ".forceUnlockIfNeeded() entered");
        if (isUploadLocked() && isUploadLockTimeoutReached()) {
            LoggingUtil.debug(TAG, ".forceUnlockIfNeeded() do unlock");
            unlockUpload();
        }
    }

    private static boolean isContentUploadAllowed() {
        LateUploadStep uploadStep = SharedPreferencesUtil.getInstance().getLateUploadStep();
        // Allowed when the step is LateUploadInPending, or LateUploadOnWifiInPending while Wi-Fi
        // is connected; otherwise uploadSegmentsIfNeeded returns false.
        return uploadStep.isLateUploadInPending() || (uploadStep.isLateUploadOnWifiInPending() && NetworkConnectionStatus.getInstance().isWifiConnected());
    }

    private boolean isUploadLockTimeoutReached() {
        return System.currentTimeMillis() >= lastUploadTime + UPLOAD_LOCK_TIMEOUT;
    }

    private boolean isUploadLocked() {
        return isUploadInProgress.get();
    }

    private void lockUpload() {
        isUploadInProgress.set(true);
    }

    /**
     * If at least one segment of this "lu_" group is eligible for re-upload, the whole group is
     * set back to NotSent before the parent upload runs. If every segment had also been sent, the
     * late-uploaded submissions count drops by one. An empty group or one with no eligible segment
     * is left unchanged.
     */
    private void markSegmentsAsNotSentIfNeeded() {
        SegmentDao segmentDao = SegmentDao.getInstance();
        List<Segment> segments = segmentDao.findByGroupId(getSegmentsGroupID());
        boolean segmentPresent = false;
        boolean segmentsSent = true;

        for (Segment segment : segments) {
            if (segment.isEligibleForReUpload()) {
                segmentPresent = true;
            }
            if (!segment.isSent()) {
                segmentsSent = false;
            }
        }

        if (segmentPresent) {
        	// The list is non-empty here, so the first segment's group ID stands for the whole
        	// group.
        	segmentDao.updateSentStatusByGroupId(segments.get(0).getGroupID(), SentStatus.NotSent);
            LoggingUtil.debug(TAG, ".markSegmentsAsNotSentIfNeeded() segments with gourp ID " + segments.get(0).getGroupID() + " marked as NotSent");
            if (segmentsSent) {
                decreaseUploadedSubmissionsCount();
            }
        }
    }

    /**
     * Reads the session key from NodeDetailDao by the submission's ID and adds registration
     * details to the request before creating the builder, which receives the key and false as its
     * late-upload argument.
     */
    public static SubmissionLateUploadHandler newInstance(Submission submission) {
        SubmissionLateUploadHandler submissionuploadHandler = new SubmissionLateUploadHandler();
        submissionuploadHandler.submission = submission;
        RegistrationStatus registration = SubmissionUploadHandler.getDefaultRegistration();
        submissionuploadHandler.mainRegistration = registration;
        submissionuploadHandler.sessionKey = NodeDetailDao.getInstance().getValueBytes(submission.getId());
        submissionuploadHandler.addRegistrationDetailsToRequest(registration);
        submissionuploadHandler.clientSendDataBuilder = ClientSendDataBuilder.newInstance(submissionuploadHandler.submission,
                false, submissionuploadHandler.supportsStructureItems(), submissionuploadHandler.supportsMessagesAndAttachments(),
                submissionuploadHandler.getRequest(), submissionuploadHandler.sessionKey);
        return submissionuploadHandler;
    }

    /**
     * Public and static so code outside any instance can release the shared flag for the next
     * attempt.
     */
    public static void unlockUpload() {
        LoggingUtil.debug(TAG, ".unlockUpload() entered");
        isUploadInProgress.set(false);
    }

    @Override
    int getAddressType() {
        return 1;
    }

    @Override
    protected String getSegmentsGroupID() {
        return "lu_" + getCorrelationID();
    }

    @Override
    protected Integer getSendLogic() {
        return 1;
    }

    @Override
    protected String getSentDate() {
        // Reports the timestamp stored on the submission, in ISO 8601, rather than the time of
        // this upload.
        return DateUtils.getISO8601StringFromMilliseconds(submission.getTimestamp());
    }

    @Override
    int getUploadLimit() {
        return 1;
    }

    @Override
    PublishContext.UserContext getUserContext() {
        return PublishContext.UserContext.SubmissionLateUpload;
    }

    @Override
    public BoClientSendDataRequest prepareRequestForSending() {
        LoggingUtil.debug(TAG, ".prepareRequestForSending() entered ");

        addSubmissionContentToRequest();
        addStatusMessagesToRequest();
        createSegmentsForRequest(getSegmentsGroupID(), getProviderID(), getClientID());

        return boRequest;
    }

    @Override
    public synchronized boolean uploadSegmentsIfNeeded() throws MqttException {
        LoggingUtil.debug(TAG, ".uploadSegmentsIfNeeded() entered for submission " + submission.getId());
        if(!isContentUploadAllowed()) {
            LoggingUtil.debug(TAG, ".uploadSegmentsIfNeeded() NOT ALLOWED");
            return false;
        }

        markSegmentsAsNotSentIfNeeded();

        // The lock is static, so its check and set are made under the class.
        synchronized (SubmissionLateUploadHandler.class) {
            forceUnlockIfNeeded();

            // Short-circuit: while the flag is set the parent upload is never called.
            if(!isUploadLocked() && super.uploadSegmentsIfNeeded()) {
                lockUpload();
                lastUploadTime = System.currentTimeMillis();
                return true;
            }
        }
        return false;
    }

}
