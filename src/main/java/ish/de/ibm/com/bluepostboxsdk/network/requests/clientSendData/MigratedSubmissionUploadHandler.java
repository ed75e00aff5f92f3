/*
 * Uploads content of migrated submissions, meaning their messages with attachment content, one
 * segment per upload call, as migrated-content uploads. Uploads are allowed only while the
 * migrator reports pending content, or pending Wi-Fi-only content while Wi-Fi is connected. A
 * static flag shared by every instance blocks further uploads after a successful one. The flag
 * clears through unlockUpload or once two minutes have passed since the last upload.
 * prepareRequestForSending segments the messages and stamps the submission node with the migration
 * upload time.
 */
package ish.de.ibm.com.bluepostboxsdk.network.requests.clientSendData;

import ish.de.ibm.com.bluepostboxsdk.bridge.RegistrationBridge;
import ish.de.ibm.com.bluepostboxsdk.d.attachment.AttachmentTable;
import ish.de.ibm.com.bluepostboxsdk.database.SubmissionMigrator;
import ish.de.ibm.com.bluepostboxsdk.d.message.PhotoMessageDao;
import ish.de.ibm.com.bluepostboxsdk.database.node.NodeDatabase;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SubmissionSupportModel;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoClientSendDataRequest;
import ish.de.ibm.com.bluepostboxsdk.network.manager.PublishContext;
import ish.de.ibm.com.bluepostboxsdk.status.NetworkConnectionStatus;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.paho.client.mqttv3.MqttException;

public class MigratedSubmissionUploadHandler extends SubmissionUploadHandler {
    private static final String TAG = MigratedSubmissionUploadHandler.class.getSimpleName();

    private static final long UPLOAD_LOCK_TIMEOUT = TimeUnit.MINUTES.toMillis(2);
    /**
     * Static, so one upload across all instances holds the lock, together with lastUploadTime.
     */
    private static AtomicBoolean isUploadInProgress = new AtomicBoolean(false);
    private static long lastUploadTime;


    private MigratedSubmissionUploadHandler(RegistrationStatus mainRegistrationData) {
        super(mainRegistrationData);
    }

    private void forceUnlockIfNeeded() {
        LoggingUtil.debug(TAG, ".forceUnlockIfNeeded() entered");
        if (isUploadLocked() && isUploadLockTimeoutReached()) {
            LoggingUtil.debug(TAG, ".forceUnlockIfNeeded() do unlock");
            unlockUpload();
        }
    }

    /**
     * Attachments are reloaded with their content because segmenting measures and embeds
     * attachment content.
     */
    private List<Message> getMessagesWithAttachmentsContent() {
        List<Message> result = PhotoMessageDao.newInstance().getMessagesByReference(submission.getSubmissionID());
        for (Message message : result) {
            message.setAttachments(AttachmentTable.getInstance().findByMessageIdWithContent(message.getId()));
        }
        return result;
    }

    public static boolean isContentUploadAllowed() {
        // && binds tighter than ||, so Wi-Fi state is checked only for the Wi-Fi-pending case.
        return SubmissionMigrator.getInstance().isContentUploadPending() ||
                SubmissionMigrator.getInstance().isContentUploadOnWifiPending() &&
                        NetworkConnectionStatus.getInstance().isWifiConnected();
    }

    private boolean isUploadLockTimeoutReached() {
        // For example, an upload at time T stays locked until T plus 120000 ms, after which
        // forceUnlockIfNeeded clears it.
        return System.currentTimeMillis() >= lastUploadTime + UPLOAD_LOCK_TIMEOUT;
    }

    private boolean isUploadLocked() {
        return isUploadInProgress.get();
    }

    private void lockUpload() {
        isUploadInProgress.set(true);
    }

    public static MigratedSubmissionUploadHandler newInstance(Submission submission) {
        MigratedSubmissionUploadHandler migratedSubmissionHandler = new MigratedSubmissionUploadHandler(RegistrationBridge.getInstance().getCurrentRegistration());
        migratedSubmissionHandler.submission = submission;
        // The builder receives this handler's request object and session key, so it writes into
        // the same request that is segmented here.
        migratedSubmissionHandler.clientSendDataBuilder = ClientSendDataBuilder.newInstance(submission, false, migratedSubmissionHandler.supportsStructureItems(), migratedSubmissionHandler.supportsMessagesAndAttachments(), migratedSubmissionHandler.getRequest(), migratedSubmissionHandler.sessionKey);

        return migratedSubmissionHandler;
    }

    public static void unlockUpload() {
        LoggingUtil.debug(TAG, ".unlockUpload() entered");
        isUploadInProgress.set(false);
    }

    @Override
    boolean supportsMessagesAndAttachments() {
        return true;
    }

    @Override
    boolean supportsStructureItems() {
        return false;
    }

    @Override
    int getAddressType() {
        return 1;
    }

    @Override
    int getUploadLimit() {
        // At most one segment is sent per uploadSegmentsIfNeeded call.
        return 1;
    }

    @Override
    PublishContext.UserContext getUserContext() {
        return PublishContext.UserContext.MigratedContentUpload;
    }

    @Override
    public BoClientSendDataRequest prepareRequestForSending() {
        // The correlation ID is set first because segmenting keys every segment by it.
        boRequest.setCorrelationID(getCorrelationID());
        prepareRequestForSendingAsSegments(null, null, getMessagesWithAttachmentsContent());
        submission.setMigrationUploadTimestamp(System.currentTimeMillis());
        Node node = SubmissionSupportModel.getSubmissionNodeFromSubmission(submission);
        NodeDatabase.getInstance().updateNode(node);
        return boRequest;
    }

    @Override
    public synchronized boolean uploadSegmentsIfNeeded() throws MqttException {
        LoggingUtil.debug(TAG, ".uploadSegmentsIfNeeded() entered for submission "+submission.getId());
        if (!isContentUploadAllowed()) {
            LoggingUtil.debug(TAG, ".uploadSegmentsIfNeeded() NOT ALLOWED");
            return false;
        }
        // The class lock makes the check, the upload and the lock step atomic across instances;
        // the method's own synchronized covers only this instance.
        synchronized (MigratedSubmissionUploadHandler.class) {
            forceUnlockIfNeeded();
            // The lock is taken and the timestamp set only when the superclass reports an upload;
            // a false result leaves it unlocked.
            if (!isUploadLocked() && super.uploadSegmentsIfNeeded()) {
                lockUpload();
                lastUploadTime = System.currentTimeMillis();
                return true;
            }
        }

        return false;
    }
}
