/*
 * Drives the late upload of stored submissions and reports progress to one registered
 * LateUploadCallback. Progress is kept through SharedPreferencesUtil as a step plus total and
 * uploaded submission counts, and getLateUploadStatus rebuilds a LateUploadStatus snapshot from
 * them on each call. In the usual flow, waitForLateUploadPermission moves a not-started upload to
 * waiting, and requestUploadPermission stores a pending step and starts the upload. After that,
 * each delivered segment marks itself sent, counts finished submissions and resumes sending, and
 * completeLateUploadIfDone finishes once no root submissions remain. Background work runs as named
 * BluePostBoxTask instances on the shared thread pool, and a name already reported by containsTask
 * suppresses a new task.
 */
package ish.de.ibm.com.bluepostboxsdk.bridge;

import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.client.photo.LateUploadCallback;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.data.segment.SegmentDao;
import ish.de.ibm.com.bluepostboxsdk.database.node.SubmissionDatabase;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.document.Segment;
import ish.de.ibm.com.bluepostboxsdk.model.photo.LateUploadStatus;
import ish.de.ibm.com.bluepostboxsdk.model.photo.LateUploadStep;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SentStatus;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;
import ish.de.ibm.com.bluepostboxsdk.network.requests.clientSendData.SubmissionLateUploadHandler;
import ish.de.ibm.com.bluepostboxsdk.status.NetworkConnectionStatus;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;

import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * Singleton, so every caller shares the same registered lateUploadCallback.
 */
public class LateUploadBridge extends BridgeBase {
    private static final String LOG_TAG = LateUploadBridge.class.getSimpleName();

    /**
     * The single status listener. Setting it replaces any earlier one, and
     * completeLateUploadIfDone clears it, so a later run needs a new registration.
     */
    private LateUploadCallback lateUploadCallback;

    private LateUploadBridge() {
    }

    /**
     * The instance is created when InstanceHolder is first loaded, on the first call.
     */
    public static synchronized LateUploadBridge getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final LateUploadBridge INSTANCE = new LateUploadBridge();
    }

    /**
     * A status change reaches the listener as onSuccess with the status as its body. The change is
     * dropped without notice when no listener is set or the status is null.
     */
    private void notifyStatusChange(LateUploadStatus status) {
        LoggingUtil.debug(LOG_TAG, ".onLateUploadStatusChange(status) entered.");
        if (lateUploadCallback != null && status != null) {
            Response<LateUploadStatus> response = new Response<>();
            response.setBody(status);
            lateUploadCallback.onSuccess(response);
            LoggingUtil.debug(LOG_TAG, ".onLateUploadStatusChange(status) new status: " + status.toString());
        }
    }

    /**
     * Prepares segments only for submissions with none stored under the group "lu_" plus the
     * submission ID (for example "lu_42"), so calling this again does not build the same segments
     * twice.
     */
    private void enqueueLateUploads(List<Submission> submissions) {
        for (Submission submission : submissions) {
            if (!SegmentDao.getInstance().hasSegmentsForGroupId("lu_" + submission.getSubmissionID())) {
                SubmissionLateUploadHandler.newInstance(submission).prepareRequestForSending();
            }
        }
    }

    /**
     * With enqueueFirst true (the start path), segments are prepared before sending. With false
     * (the delivery path), only already prepared segments are sent. A null or empty list is only
     * logged.
     */
    private void uploadSubmissions(boolean enqueueFirst) throws MqttException {
        List<Submission> submissions = SubmissionDatabase.getInstance().getRootSubmissions();

        if (!CollectionUtils.isNullOrEmpty(submissions)) {
            LoggingUtil.debug(LOG_TAG,
                    String.format(".startLateUploadProcess() NR OF SUBMISSIONS FOR LATE UPLOAD %d . Thread %s ",
                            submissions.size(), Thread.currentThread().getId()));
            if (enqueueFirst) {
                enqueueLateUploads(submissions);
            }
            for (Submission submission : submissions) {
                SubmissionLateUploadHandler.newInstance(submission).uploadSegmentsIfNeeded();
            }
        } else {
            LoggingUtil.error(LOG_TAG, ".startLateUpload() NULL LIST OF SUBMISSIONS TO UPLOAD");
        }
    }

    /**
     * Capped at the stored total, so the uploaded count never exceeds it. For example, with 3 of 3
     * uploaded the count stays at 3 and an error is logged.
     */
    private void increaseUploadedSubmissionsCount() {
        LoggingUtil.debug(LOG_TAG, ".increaseUploadedSubmissionsCount() entered");
        if (SharedPreferencesUtil.getInstance().getLateUploadedSubmissionsCount() < SharedPreferencesUtil.getInstance().getLateUploadSubmissionsCount()) {
            SharedPreferencesUtil.getInstance().setLateUploadedSubmissionsCount(SharedPreferencesUtil.getInstance().getLateUploadedSubmissionsCount() + 1);
        } else {
            LoggingUtil.error(LOG_TAG, ".increaseUploadedSubmissionsCount() UPLOADED SUBMISSIONS COUNTER NOT INCREASED DUE TO MAX REACHED");
        }
    }

    /**
     * Acts only when a listener is set, the upload is launched and no network-lost task is
     * running. The task rechecks the network and notifies the listener only when the resulting
     * status carries an error.
     */
    private void checkLateUploadFailByNetwork() {
        LoggingUtil.debug(LOG_TAG, ".checkLateUploadFailByNetwork() entered ");
        if (lateUploadCallback == null) {
            return;
        }
        if (getLateUploadStatus().isUploadLaunched() &&
                !BluePostBoxTask.containsTask("action_late_upload_network_lost")) {
            BluePostBoxTask bluePostBoxTask = new BluePostBoxTask("action_late_upload_network_lost",
                    new IBackgroundExecutor() {

                        public LateUploadStatus computeStatus() {
                            return getLateUploadStatusWithNetworkCheck();
                        }

                        @Override
                        public Object executeInBackground() throws Exception {
                            return computeStatus();
                        }

                        @Override
                        public void onReceiveResult(BluePostBoxTaskResponse response) {
                            if (response != null) {
                                if (response.getBody() != null) {
                                    if (((LateUploadStatus) response.getBody()).getUploadState().getError() != null) {
                                        notifyStatusChange((LateUploadStatus) response.getBody());
                                    }
                                }
                            }
                        }
                    });

            bluePostBoxTask.executeOnExecutor(BluePostBoxTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Takes a fresh snapshot and inspects the network only once the upload is launched. A failed
     * connection check becomes the error; otherwise a Wi-Fi-only pending upload without Wi-Fi gets
     * uploadNotAllowed. Any error is set on the returned snapshot and marks its state as Failed.
     */
    private LateUploadStatus getLateUploadStatusWithNetworkCheck() {
        LoggingUtil.debug(LOG_TAG, ".getLateUploadStatusWithNetworkCheck() entered");
        LateUploadStatus status = getLateUploadStatus();

        if (status.isUploadLaunched()) { // check network if upload is launched
            BluePostBoxError error = null;
            try {
                NetworkConnectionStatus.getInstance().checkInternetAndMqttConnectionStatus();
            } catch (BluePostBoxError checkException) {
                error = checkException;
            }
            // Runs only when the connection check passed, so a connection error takes precedence
            // over the Wi-Fi rule.
            if (error == null && status.isInPendingOnWifiOnly() && !NetworkConnectionStatus.getInstance().isWifiConnected()) {
                error = BluePostBoxError.uploadNotAllowed();
            }

            if (error != null) {
                status.getUploadState().setError(error);
                status.getUploadState().setSentStatus(SentStatus.Failed);
            }
            LoggingUtil.debug(LOG_TAG, ".getLateUploadStatusWithNetworkCheck() error:" + (error != null ? error.toString() : ""));
        }

        return status;
    }

    /**
     * Returns null without starting anything when the callback is null; otherwise it returns the
     * running task. The result goes to this callback only, not to the registered listener.
     */
    public BluePostBoxTask getLateUploadStatusAsync(final LateUploadCallback callback) {
        LoggingUtil.debug(LOG_TAG, ".getLateUploadStatusAsync() entered");
        if (callback == null) {
            return null;
        }

        BluePostBoxTask bluePostBoxTask = new BluePostBoxTask("", new IBackgroundExecutor() {

            public LateUploadStatus computeStatus() {
                if (!checkSDKInitialization()) {
                    return null;
                }
                return getLateUploadStatusWithNetworkCheck();
            }

            @Override
            public Object executeInBackground() throws Exception {
                return computeStatus();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse response) {
                // A body yields onSuccess; otherwise an error yields onFailure. When both are
                // null, the callback is never called.
                if (response.getBody() != null) {
                    Response callbackResponse = new Response<>();
                    callbackResponse.setBody(response.getBody());
                    callback.onSuccess(callbackResponse);
                } else if (response.getError() != null) {
                    callback.onFailure(response.getError());
                }
            }
        });
        bluePostBoxTask.executeOnExecutor(BluePostBoxTask.THREAD_POOL_EXECUTOR);

        return bluePostBoxTask;
    }

    /**
     * The task name includes the segment ID (for example segment 7 gives
     * "action_late_upload_segment_delivered_7"). A repeated delivery report for a segment whose
     * task is still running is therefore dropped.
     */
    public void onLateUploadSegmentDelivered(final int segmentId) {
        LoggingUtil.debug(LOG_TAG, ".onLateUploadSegmentDelivered() entered. segment ID:" + segmentId);
        final String taskName = "action_late_upload_segment_delivered_" +
                segmentId;
        if (BluePostBoxTask.containsTask(taskName)) {
            LoggingUtil.debug(LOG_TAG, ".onLateUploadSegmentDelivered() already in progress for" + segmentId);
            return;
        }

        BluePostBoxTask bluePostBoxTask = new BluePostBoxTask(taskName,
                new IBackgroundExecutor() {

                    // After updating counts, it always calls uploadSubmissions(false), even when
                    // nothing was counted, so each delivery resumes sending the remaining
                    // segments. It returns a status only when a submission has just finished.
                    public LateUploadStatus computeStatus() throws Exception {
                        SubmissionLateUploadHandler.unlockUpload();

                        Segment segment = SegmentDao.getInstance().findById(segmentId);
                        LateUploadStatus status = null;

                        // Unknown or already-sent segments are not counted again, so duplicate
                        // reports cannot raise the uploaded count. A submission counts as uploaded
                        // only once its group has no unsent segments left.
                        if (segment != null && !segment.isSent()) {
                            SegmentDao.getInstance().updateSentStatusById(segmentId, SentStatus.Sent);
                            if (SegmentDao.getInstance().getUnsentIdsByGroupId(segment.getGroupID()).size() == 0) {
                                increaseUploadedSubmissionsCount();
                                status = getLateUploadStatus();
                            }
                        }

                        // continue with the remaining segments
                        uploadSubmissions(false);
                        return status;
                    }

                    @Override
                    public Object executeInBackground() throws Exception {
                        return computeStatus();
                    }

                    @Override
                    public void onReceiveResult(BluePostBoxTaskResponse response) {
                        // A null body means no submission finished, so the listener is not
                        // notified.
                        if (response.getBody() != null) {
                            notifyStatusChange((LateUploadStatus) response.getBody());
                        }
                    }
                });
        bluePostBoxTask.executeOnExecutor(BluePostBoxTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Throws when the SDK is not initialized. Permission is accepted only while the status is
     * waiting for it, and wifiOnly chooses between the two pending steps. The upload starts only
     * if storing the step reports success, and it returns whether the step was stored.
     */
    public boolean requestUploadPermission(boolean wifiOnly) throws BluePostBoxError {
        checkSDKInitialization();

        boolean permissionSuccessfullySet = false;
        if (getLateUploadStatus().isWaitingForUploadPermission()) {
            LateUploadStep lateUploadStep = wifiOnly ?
                    LateUploadStep.LateUploadOnWifiInPending :
                    LateUploadStep.LateUploadInPending;
            permissionSuccessfullySet = SharedPreferencesUtil.getInstance().setLateUploadStep(lateUploadStep);
        }

        if (permissionSuccessfullySet) {
            startLateUploadProcess();
            // Scheduled right after the start so the listener hears about a missing connection or
            // missing Wi-Fi.
            checkLateUploadFailByNetwork();
        }

        return permissionSuccessfullySet;
    }

    /**
     * Has an effect only on a not-started upload; otherwise nothing is stored or notified. The
     * step is stored and also set on the local snapshot, so the notification shows the new step
     * without reading preferences again.
     */
    public void waitForLateUploadPermission() {
        LateUploadStatus status = getLateUploadStatus();

        if (status.isNotStarted()) {
            SharedPreferencesUtil.getInstance().setLateUploadStep(LateUploadStep.WaitingForLateUploadPermission);
            status.setLateUploadStep(LateUploadStep.WaitingForLateUploadPermission);
            notifyStatusChange(status);
        }
    }

    public void setLateUploadCallback(LateUploadCallback callback) {
        lateUploadCallback = callback;
    }

    /**
     * Completion is reached when no root submissions remain. The uploaded count is set equal to
     * the total so the final status reads complete. The listener is notified before being cleared;
     * clearing it first would suppress this last notification.
     */
    public void completeLateUploadIfDone() {
        if (SubmissionDatabase.getInstance().getRootSubmissions().size() == 0) {
            SharedPreferencesUtil.getInstance().setLateUploadStep(LateUploadStep.LateUploadComplete);
            SharedPreferencesUtil.getInstance().setLateUploadedSubmissionsCount(SharedPreferencesUtil.getInstance().getLateUploadSubmissionsCount());
            notifyStatusChange(getLateUploadStatus());
            lateUploadCallback = null;
        }
    }


    void recheckLateUploadFailByNetwork() {
        checkLateUploadFailByNetwork();
    }

    /**
     * Starts only from one of the two pending steps, and only when no task named
     * "action_start_late_upload" is running. The task returns a status after uploading so the
     * listener is notified.
     */
    public void startLateUploadProcess() {
        LoggingUtil.debug(LOG_TAG, ".startLateUploadProcess() entered");
        LateUploadStep lateUploadStep = SharedPreferencesUtil.getInstance().getLateUploadStep();

        if ((lateUploadStep.isLateUploadInPending() || lateUploadStep.isLateUploadOnWifiInPending()) &&
                !BluePostBoxTask.containsTask("action_start_late_upload")) {
            BluePostBoxTask bluePostBoxTask = new BluePostBoxTask("action_start_late_upload",
                    new IBackgroundExecutor() {

                        public LateUploadStatus computeStatus() throws Exception {
                            // Each guard either passes or throws, so uploadSubmissions(true) runs
                            // only when all three pass.
                            if (checkSDKInitialization()
                                    && checkInternetAndMqttConnection()
                                    && !throwIfUpgradeRequired()) {

                                uploadSubmissions(true);

                                return getLateUploadStatus();
                            }

                            return null;
                        }

                        @Override
                        public Object executeInBackground() throws Exception {
                            return computeStatus();
                        }

                        @Override
                        public void onReceiveResult(BluePostBoxTaskResponse response) {
                            if (response != null) {
                                if (response.getBody() != null) {
                                    notifyStatusChange((LateUploadStatus) response.getBody());
                                }
                            }
                        }
                    });
            bluePostBoxTask.executeOnExecutor(BluePostBoxTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Reads the four stored values on every call without caching, so each snapshot reflects the
     * current preferences.
     */
    public LateUploadStatus getLateUploadStatus() {
        LateUploadStep lateUploadStep = SharedPreferencesUtil.getInstance().getLateUploadStep();
        int submissionsCount = SharedPreferencesUtil.getInstance().getLateUploadSubmissionsCount();
        int uploadedSubmissionsCount = SharedPreferencesUtil.getInstance().getLateUploadedSubmissionsCount();
        int dataAmount = SharedPreferencesUtil.getInstance().getDataAmountToBeLateUploaded();

        LateUploadStatus status = new LateUploadStatus(lateUploadStep, submissionsCount, uploadedSubmissionsCount, dataAmount);

        LoggingUtil.debug(LOG_TAG, ".getLateUploadStatus() " + status.toString());

        return status;
    }

    /**
     * Pushes a fresh snapshot to the listener, if one is set.
     */
    public void onLateUploadStatusChange() {
        LoggingUtil.debug(LOG_TAG, ".onLateUploadStatusChange() entered.");

        if (lateUploadCallback != null) {
            notifyStatusChange(getLateUploadStatus());
        }
    }

    /**
     * Lowers the stored total by one with no lower bound, so 5 becomes 4 and 0 becomes -1. The cap
     * in increaseUploadedSubmissionsCount then uses the lower total.
     */
    void decreaseSubmissionsCount() {
        int count = SharedPreferencesUtil.getInstance().getLateUploadSubmissionsCount();
        SharedPreferencesUtil.getInstance().setLateUploadSubmissionsCount(count - 1);
    }

}
