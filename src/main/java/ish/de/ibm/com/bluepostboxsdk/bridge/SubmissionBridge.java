/*
 * Exposes submission work (photos, barcodes, additional info, sending, deleting, listing and
 * message read state) as BluePostBoxTask jobs run on AsyncTask.THREAD_POOL_EXECUTOR, each mapping
 * its background result or error to a client callback. Most methods build a task under a string
 * tag, some first return a running task with the same tag, and then run guard checks and storage
 * or network calls in the background. Upload progress takes a separate path: startUploadProcess,
 * startUploadForSubmission and onSegmentDelivered produce fresh Submission objects that
 * onItemUploaded fans out to listeners in callbacksBySubmissionId, which also receive failures.
 * downloadAttachment and onAttachmentResponseReceived pair up through a shared tag.
 */
package ish.de.ibm.com.bluepostboxsdk.bridge;

import android.os.AsyncTask;

import com.google.gson.Gson;

import ish.de.ibm.com.bluepostboxsdk.BpbConfig;
import ish.de.ibm.com.bluepostboxsdk.bridge.validation.ParameterChecks;
import ish.de.ibm.com.bluepostboxsdk.client.GeneralBooleanCallback;
import ish.de.ibm.com.bluepostboxsdk.client.GeneralInfoCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MessageToInsuranceDataCallback;
import ish.de.ibm.com.bluepostboxsdk.client.PhoneCallDataCallback;
import ish.de.ibm.com.bluepostboxsdk.client.PhotosWithContentCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.client.photo.CountCallback;
import ish.de.ibm.com.bluepostboxsdk.client.photo.DeleteCallback;
import ish.de.ibm.com.bluepostboxsdk.client.photo.PhotoCallback;
import ish.de.ibm.com.bluepostboxsdk.client.photo.SendSubmissionCallback;
import ish.de.ibm.com.bluepostboxsdk.client.photo.SubmissionCallback;
import ish.de.ibm.com.bluepostboxsdk.client.photo.SubmissionsCallback;
import ish.de.ibm.com.bluepostboxsdk.client.photo.SubmissionsMapCallback;
import ish.de.ibm.com.bluepostboxsdk.client.photo.SupportingDocumentCallback;
import ish.de.ibm.com.bluepostboxsdk.client.query.IBaseQueryParameters;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBEBoolean;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBEInteger;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBEPhotos;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBESubmission;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBESubmissionsList;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBESubmissionsMap;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBESupportingDocument;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.IProgressUpdateExecutor;
import ish.de.ibm.com.bluepostboxsdk.d.message.MessageRepository;
import ish.de.ibm.com.bluepostboxsdk.d.message.PhotoMessageDao;
import ish.de.ibm.com.bluepostboxsdk.database.node.NodeDatabase;
import ish.de.ibm.com.bluepostboxsdk.database.node.SubmissionDatabase;
import ish.de.ibm.com.bluepostboxsdk.data.segment.SegmentDao;
import ish.de.ibm.com.bluepostboxsdk.nodedetail.NodeDetailDao;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.model.document.Segment;
import ish.de.ibm.com.bluepostboxsdk.model.photo.CustomAdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Folder;
import ish.de.ibm.com.bluepostboxsdk.model.photo.KeyValue;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Photo;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SentStatus;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SubmissionSupportModel;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SubmissionType;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SupportingDocument;
import ish.de.ibm.com.bluepostboxsdk.network.IAttachmentResponseReceived;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BOMessageResponse;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoAttachmentResponse;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoConfirmation;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoPhoneCallbackConfigResponse;
import ish.de.ibm.com.bluepostboxsdk.network.http.retrofit.service.PostService;
import ish.de.ibm.com.bluepostboxsdk.network.manager.NetworkUtils;
import ish.de.ibm.com.bluepostboxsdk.network.manager.ReceivedDataManager;
import ish.de.ibm.com.bluepostboxsdk.network.requests.clientSendData.SubmissionUploadHandler;
import ish.de.ibm.com.bluepostboxsdk.network.requests.deleteData.DeleteDataRequestHandler;
import ish.de.ibm.com.bluepostboxsdk.submission.SubmissionRepository;
import ish.de.ibm.com.bluepostboxsdk.status.NetworkConnectionStatus;
import ish.de.ibm.com.bluepostboxsdk.utils.BarCodeUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.DateUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton bridge whose public methods start BluePostBoxTask jobs and usually return them. As an
 * IAttachmentResponseReceived it also receives downloaded attachments and routes them to callbacks
 * that downloadAttachment registered. The tag-based callback storage (addCallback, notifySuccess,
 * notifyFailure) and the guard checks such as checkSDKInitialization are inherited from
 * BridgeBase.
 */
public class SubmissionBridge extends BridgeBase
                              implements IAttachmentResponseReceived {


    /**
     * Log tag taken from the class's simple name, so every debug and error line written here is
     * prefixed with SubmissionBridge.
     */
    private static final String TAG = SubmissionBridge.class.getSimpleName();

    /**
     * Upload listeners keyed by Submission.getId(). The map stays null until addSubmissionCallback
     * runs for the first time, which is why every reader checks for null first. Once created it is
     * a ConcurrentHashMap holding CopyOnWriteArrayList values, so the notification loops can
     * iterate while other threads register callbacks. Within this class, entries are dropped only
     * by onRemoteSubmissionRemoved, so a callback keeps receiving progress and failure events for
     * its submission after an upload finishes.
     */
    private Map<Integer, List<SubmissionCallback>> callbacksBySubmissionId;

    /**
     * Holder for the lazy singleton. The JVM creates INSTANCE when SingletonHolder is first
     * initialized, which happens on the first getInstance call, and class initialization runs only
     * once.
     */
    private static class SingletonHolder {
        private static final SubmissionBridge INSTANCE = new SubmissionBridge();
    }

    /**
     * Private, so the instance created in SingletonHolder is the only one; callers go through
     * getInstance.
     */
    private SubmissionBridge() {
    }

    /**
     * Returns the one shared instance. The upload listeners in callbacksBySubmissionId and the tag
     * callbacks live on it, so every caller has to use this accessor to see the same
     * registrations.
     */
    public static synchronized SubmissionBridge getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Resolves the stored node that an existing additional-info entry refers to. The info must
     * carry a positive type and at least one item, or an illegal-argument error is thrown. A
     * positive id must be found by row id, or nodeNotFoundError is thrown. An id of zero or below
     * returns null, which saveCustomAdditionalInfo passes on unchanged and which
     * checkNodeBelongsToSubmission skips. Example: an info with type 2, one item and id 0 gives
     * null; the same info with id 17 and no row 17 throws.
     */
    private Node findNodeForInfo(CustomAdditionalInfo info) {

        Node n = null;

        // A null info, a type of zero or below, or a null or empty item list all fail the same
        // way, before any database lookup.
        if (info == null || info.getInfoType() <= 0 ||
                CollectionUtils.isNullOrEmpty(info.getPhotoCustomAdditionalInfoItems())) {

            throw BluePostBoxError.illegalArgumentException("CustomAdditionalInfo object is invalid!");

        } else  if (info.getId() > 0) {
            // Reached only for a positive id; ids of zero or below are never looked up.
            n = NodeDatabase.getInstance().getNodeByRowId(info.getId());

            if (n == null) throw BluePostBoxError.nodeNotFoundError();
        }

        return n;
    }

    /**
     * Stricter lookup used by the two delete paths: the info id must be positive and must name an
     * existing node that belongs to the given submission. Each failure raises its own error: an
     * illegal argument for a non-positive id, itemNotFoundError carrying the id as text when no
     * row exists, and an illegal argument naming both ids when the node belongs to another
     * submission. Unlike findNodeForInfo it never returns null.
     */
    private Node findNodeInSubmission(final String submissionRowId, int infoId) {

        Node n;

        if (infoId <= 0) {
            throw BluePostBoxError.illegalArgumentException("CustomAdditionalInfo object is invalid!");

        } else {

            n = NodeDatabase.getInstance().getNodeByRowId(infoId);

            if (n == null) throw BluePostBoxError.itemNotFoundError(String.valueOf(infoId));

            // Stops an info entry from being deleted through a submission it is not part of; the
            // message includes both the info id and the submission row id.
            if (!n.belongsToSubmissionItem(submissionRowId)) {
                throw BluePostBoxError.illegalArgumentException(
                        StrUtils.getString("CustomAdditionalInfo with id:", infoId,
                                " doesn't belong to submission: ", submissionRowId));
            }
        }

        return n;
    }

    /**
     * Rejects a save that would push a submission's upload request past 95 percent of
     * BpbConfig.getSubmissionSizeLimit, which is compared against a kilobyte total. The current
     * size is the request content size of the stored submission, measured by building a
     * SubmissionUploadHandler for it, plus the bytes about to be added. Example: a limit of 1000
     * gives a threshold of ceil(950.0) = 950. A total of 972,800 bytes is 950 kB and passes, while
     * 973,000 bytes rounds up to 951 kB and throws submissionSizeLimitExceededException.
     */
    private void checkSubmissionSize(final int submissionId, final int sizeToSave) {

        final Submission submission = SubmissionDatabase.getInstance().getSubmissionById(submissionId);

        int contentSize = 0;

        // No stored submission is not an error here; only the new bytes count toward the limit.
        if (submission == null) {
            contentSize += sizeToSave;

        } else {
            // The submission is read without refresh and the request it would produce is measured.
            // The boolean is the same parameter that sendSubmission fills from
            // shouldExcludeInvoiceItems; here it is false.
            contentSize += SubmissionUploadHandler.newInstance(new SubmissionRepository().getSubmissionNoRefresh(submission.getSubmissionID()), false).getRequestContentSize();
            contentSize += sizeToSave;
        }

        // Rounds up, so any partial kilobyte counts as a whole one. The double cast avoids integer
        // division, which would round down instead: 1,500 bytes gives 2 kB, not 1.
        int contentSizeInKb = (int) Math.ceil((double) contentSize / 1024);

        LoggingUtil.debug(TAG, ".checkSubmissionSize() CURRENT size to be saved :" + sizeToSave +
                " b TOTAL will be " + contentSizeInKb + " kb.");

        // The 0.95 factor leaves a five percent margin under the configured limit. The comparison
        // is strictly greater-than, so a total exactly at the threshold is still allowed.
        if (contentSizeInKb > Math.ceil(BpbConfig.getSubmissionSizeLimit() * 0.95 )) {
            throw BluePostBoxError.submissionSizeLimitExceededException();
        }
    }

    /**
     * Fans out a progress update to every callback registered for submission.getId() through
     * addSubmissionCallback, and all of them receive the same Response instance. It is called from
     * startUploadForSubmission's progress listener and from onSegmentDelivered, each time with a
     * freshly loaded Submission whose segment and uploaded counts are logged below. A null
     * submission, or an id with no listeners, does nothing.
     */
    public void onItemUploaded(Submission submission) {

        if (submission == null) {
            return;
        }

        LoggingUtil.debug(TAG, ".onItemUploaded(). Submission " +
                submission.getId() + " total items:" + submission.getSegmentsCount() + " total items alias:" +
                submission.getSegmentsCountAlias() + " uploaded:" + submission.getUploadedSegmentsCount());

        if (callbacksBySubmissionId != null && callbacksBySubmissionId.containsKey(submission.getId())) {

            Response<Submission> response = new Response<>();
            response.setBody(submission);

            List<SubmissionCallback> callbacks = callbacksBySubmissionId.get(submission.getId());

            // Callbacks run in list order, on whatever thread called this method; a callback
            // registered twice is called twice.
            for (SubmissionCallback callback : callbacks) {
                callback.onSuccess(response);
            }
        }
    }

    /**
     * Notify clients that upload for given submission has failed with given error.
     */
    private void notifyUploadFailed(int submissionId, BluePostBoxError error) {

        LoggingUtil.debug(TAG, ".onUploadFailed() for submission " +
                submissionId + " error:" + error.getMessage());

        // Called from startUploadForSubmission when its task ends with an error, and from
        // onNetworkConnectionLost's progress listener. Ids without registered callbacks are
        // ignored.
        if (callbacksBySubmissionId != null && callbacksBySubmissionId.containsKey(submissionId)) {

            List<SubmissionCallback> callbacks = callbacksBySubmissionId.get(submissionId);

            if (CollectionUtils.isNullOrEmpty(callbacks)) {
                return;
            }

            for (SubmissionCallback callback : callbacks) {
                callback.onFailure(error);
            }
        }
    }

    /**
     * Notify clients of all submissions that upload has failed with given error.
     */
    public void onUploadFailed(BluePostBoxError error) {

        // Unlike notifyUploadFailed, this reports the error to every callback of every submission,
        // whether or not that submission was uploading. The null check covers the case where no
        // callback was ever added.
        LoggingUtil.debug(TAG, ".onUploadFailed() for all submissions error:" + error.getMessage());

        if (callbacksBySubmissionId != null) {

            for (List<SubmissionCallback> callbacks : callbacksBySubmissionId.values()) {
                for (SubmissionCallback callback : callbacks) {
                    callback.onFailure(error);
                }
            }
        }
    }

    /**
     * Guard for saveCustomAdditionalInfo. A null node, which findNodeForInfo returns for an info
     * id of zero or below, always passes; an existing node must belong to the submission with this
     * node id string.
     */
    private void checkNodeBelongsToSubmission(Node node, String submissionId) {

        if (node != null && !node.belongsToSubmissionItem(submissionId)) {
            throw BluePostBoxError.illegalArgumentException("There is no relationship between submissionRowId and CustomAdditionalInfo id");
        }
    }

    /**
     * Marks messages as read both remotely and locally. For each message it builds a confirmation
     * with isRead true, return code 0 and OK, stamps the message with the current time, and
     * converts that time to ISO 8601 for the confirmation. All confirmations go out in one
     * requestConfirmData call, and only after that call are the messages marked read in
     * MessageRepository. A null or empty list skips everything, so no empty confirmation request
     * is sent.
     */
    private void confirmMessagesRead(List<Message> messages) {

        if (!CollectionUtils.isNullOrEmpty(messages)) {

            List<BoConfirmation> confirmData = new ArrayList<>();

            for (Message message : messages) {

                BoConfirmation confirm = new BoConfirmation();
                confirm.setProviderID(message.getProviderID());
                confirm.setClientID(message.getClientID());
                confirm.setMessageID(message.getMessageID());
                confirm.setIsRead(true);

                // The time is read once per message, so messages in one batch can carry slightly
                // different read dates. The same string is used for the local record and for the
                // ISO form, so the two agree.
                String now = DateUtils.getNowDateAsString();

                // Stored on the message first because the second loop passes m.getReadDate() to
                // markAsRead. Without it the local read date would not match the confirmed one.
                message.setReadDate(now);

                confirm.setReadDate(DateUtils.getISO8601ForString(now));
                confirm.setReturnCode(0);
                confirm.setReturnMessage("OK");

                confirmData.add(confirm);
            }

            ReceivedDataManager.getInstance().requestConfirmData(confirmData);

            // Local marking happens after the batch has been handed to ReceivedDataManager; if
            // requestConfirmData throws, no message is marked read locally.
            for (Message m: messages) {
                MessageRepository.getInstance().markAsRead(m, m.getReadDate());
            }
        }
    }

    /**
     * Package-private hook run when the network connection is lost. With no registered upload
     * listeners it returns at once. Otherwise a background task rechecks the connection with
     * NetworkConnectionStatus and, only if that check throws a BluePostBoxError, reports the error
     * for each registered submission whose node still exists in NodeDatabase. The reports travel
     * as SubmissionFailure objects through the task's progress channel to notifyUploadFailed, so
     * callbacks are called from the progress listener rather than from the background method.
     */
    void onNetworkConnectionLost() {

        if (callbacksBySubmissionId == null || callbacksBySubmissionId.size() == 0) {
            return;
        }

        LoggingUtil.debug(TAG, ".onNetworkConnectionLost() entered ");

        // The background code needs the task object in order to call updateProgress, but the
        // anonymous executor is created inside the task's constructor call. The final holder is
        // filled by setTask before execution starts, which is why setTask has to stay ahead of
        // executeOnExecutor.
        final TaskHolder holder = new TaskHolder();

        BluePostBoxTask task = new BluePostBoxTask(
                "action_check_upload_fail",
                new IBackgroundExecutor() {
                    @Override
                    public Object executeInBackground() throws Exception {

                        BluePostBoxError error = null;

                        try {
                            // If the connection is back by the time this check runs, error stays
                            // null and no failure is reported at all.
                            NetworkConnectionStatus.getInstance().checkInternetAndMqttConnectionStatus();
                        } catch (BluePostBoxError e) {
                            error = e;
                        }

                        if (error != null) {
                            // Iterating a ConcurrentHashMap is weakly consistent, so listeners
                            // added or removed during the loop may or may not be seen.
                            for (Map.Entry<Integer, List<SubmissionCallback>> entry : callbacksBySubmissionId.entrySet()) {

                                // Submissions whose node has been deleted in the meantime are
                                // skipped, and their listeners receive nothing.
                                boolean nodeExists = NodeDatabase.getInstance().existsNodeWithId(entry.getKey());

                                if (nodeExists) {
                                    holder.task.updateProgress(new SubmissionFailure(entry.getKey(), error));
                                }
                            }
                        }

                        return null;
                    }

                    // Left empty because this task delivers its outcome only through progress
                    // updates.
                    @Override
                    public void onReceiveResult(BluePostBoxTaskResponse response) {

                    }
                });

        task.setProgressUpdateListener(new IProgressUpdateExecutor() {
            @Override
            public void onProgressUpdate(Object update) {

                // Other progress objects are ignored; only the SubmissionFailure values published
                // above are acted on.
                if (update instanceof SubmissionFailure) {

                    SubmissionFailure failure = (SubmissionFailure) update;

                    notifyUploadFailed(failure.getSubmissionId(), failure.getError());
                }
            }
        });

        holder.setTask(task);

        // Runs on the shared AsyncTask thread pool, so this check can run in parallel with upload
        // tasks started the same way.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Used by deleteSubmission. When the deleted submission still needed a late upload, the
     * pending count in LateUploadBridge goes down by one; otherwise nothing happens.
     */
    private void refreshIfNeeded(boolean lateUploadRequired) {

        if (lateUploadRequired) {
            LateUploadBridge.getInstance().decreaseSubmissionsCount();
        }
    }

    /**
     * Receives processed attachment downloads and delivers them to callbacks that
     * downloadAttachment registered under the tag action_download_attachment_ plus the attachment
     * id. Responses missing a body or a received photo are dropped, and the callbacks for them are
     * neither answered nor failed here.
     */
    @Override
    public void onAttachmentResponseReceived(final BluePostBoxTaskResponse<BoAttachmentResponse.ProcessAttachmentResponse> response) {

        if (response != null && response.getBody() != null && response.getBody().getReceivedPhoto() != null) {

            // Has to build exactly the same tag as downloadAttachment; if either string changes,
            // the pairing breaks and registered callbacks are never notified.
            String tag = StrUtils.getString("action_download_attachment_",
                    response.getBody().getReceivedPhoto().getAttachment().getId());

            // The body is the received photo as delivered by the network layer, and notifySuccess
            // looks up the callbacks stored under the tag.
            Response responseToNotify = new Response();
            responseToNotify.setBody(response.getBody().getReceivedPhoto());

            notifySuccess(tag, responseToNotify);
        }
    }

    /**
     * Uploads one submission's pending segments in the background, then reloads it with
     * getUploadSubmission and publishes it as progress, so onItemUploaded can report the new
     * counts. The tag contains the submission id, so different submissions upload in parallel,
     * while a second start for the same submission returns early. An error in the background work,
     * including one from uploadSegmentsIfNeeded, reaches onReceiveResult and becomes
     * notifyUploadFailed for this submission's listeners.
     */
    private void startUploadForSubmission(final Submission submission) {

        LoggingUtil.debug(TAG, ".startUploadForSubmission() entered. Submission ID:" +
                submission.getId());

        final String taskTag = StrUtils.getString("action_start_upload", submission.getId());

        // Returns when a task with this tag is registered, so a second start for the same
        // submission is skipped while the first one runs.
        if (BluePostBoxTask.containsTask(taskTag)) {
            return;
        }

        final TaskHolder holder = new TaskHolder();

        BluePostBoxTask startTask = new BluePostBoxTask(taskTag,
            new IBackgroundExecutor() {

                @Override
                public Object executeInBackground() throws Exception {

                    // Built from the object the caller passed in, not from a fresh load, with the
                    // same false flag used in checkSubmissionSize.
                    SubmissionUploadHandler handler = SubmissionUploadHandler.newInstance(submission, false);
                    handler.uploadSegmentsIfNeeded();

                    // Reloaded after uploadSegmentsIfNeeded returns, so listeners get the state
                    // read back from storage rather than the object passed in.
                    Submission submissionObject =
                            new SubmissionRepository().getUploadSubmission(submission.getSubmissionID());

                    // A missing submission is only logged; the task then ends without an error and
                    // listeners hear nothing.
                    if (submissionObject == null) {
                        LoggingUtil.error(TAG,
                                ".startUploadForSubmission() SUBMISSION NOT FOUND");

                        return null;
                    }

                    // Published as progress rather than returned, so onItemUploaded runs from the
                    // progress listener and onReceiveResult only has to handle errors.
                    holder.task.updateProgress(submissionObject);

                    return null;
                }

                @Override
                public void onReceiveResult(BluePostBoxTaskResponse response) {

                    // Success is not reported here because the progress update already did that;
                    // only an error leads to a failure notification.
                    if (response != null && response.getError() != null) {
                        notifyUploadFailed(submission.getId(), response.getError());
                    }
                }
        });

        startTask.setProgressUpdateListener(new IProgressUpdateExecutor() {
            @Override
            public void onProgressUpdate(Object update) {
                if (update != null) {
                    onItemUploaded((Submission) update);
                }
            }
        });

        holder.setTask(startTask);

        startTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Package-private entry point that scans stored submissions and starts an upload task for each
     * one. sendSubmission and sendKvPairsSubmission call it after reporting success, and it does
     * nothing while a task tagged action_start_upload is registered. In the background it stops
     * when the SDK is not initialized, the internet or MQTT connection is missing, or an upgrade
     * is required. For each submission it first rebuilds late-upload requests, then resets
     * submissions that must be re-uploaded, then calls startUploadForSubmission.
     */
    void startUploadProcess() {

        LoggingUtil.debug(TAG, ".startUploadProcess() entered");

        if (BluePostBoxTask.containsTask("action_start_upload")) {
            return;
        }

        BluePostBoxTask task = new BluePostBoxTask("action_start_upload", new IBackgroundExecutor() {

            @Override
            public Object executeInBackground() {

                // Because || short-circuits, the connection and upgrade checks run only when the
                // earlier checks pass, and any one that stops the scan ends the task with a null
                // result.
                if (!checkSDKInitialization() || !checkInternetAndMqttConnection() || throwIfUpgradeRequired()) {
                    return null;
                }

                List<Submission> submissions = new SubmissionRepository().getAllSubmissions();

                LoggingUtil.debug(TAG, ".startUploadProcess() - submissions in SENDING :" + submissions.size());

                if (CollectionUtils.isNullOrEmpty(submissions)) {
                    return null;
                }

                // Fetched at most once per scan, and only when some submission needs a late
                // upload, so a run without such submissions makes no registration request.
                RegistrationStatus registrationStatus = null;

                for (Submission submission : submissions) {

                    if (submission.isLateUploadRequired()) {

                        if (registrationStatus == null) {
                            registrationStatus = RegistrationBridge.getInstance().fetchDefaultRegistration();
                        }

                        // recreate the upload request once the registration is completed
                        if (registrationStatus.isCompleted()) {

                            // The rebuild follows a fixed order. The latest segments stored for
                            // this submission are deleted first, the submission is reloaded, and
                            // only then is a new request prepared with its session key. The
                            // late-upload flag is cleared in NodeDetailDao and on the object last,
                            // so an exception earlier in this block leaves the flag set for the
                            // next scan.
                            SegmentDao.getInstance().deleteLatestByGroupId(submission.getSubmissionID());

                            // Reassigns the loop variable, so the re-upload check and
                            // startUploadForSubmission below both use the reloaded object.
                            submission = new SubmissionRepository().getSubmissionWithRefresh(submission.getSubmissionID(), false);

                            SubmissionUploadHandler.newInstance(submission, submission.getSessionKey())
                                    .prepareRequestForSending();

                            NodeDetailDao.getInstance().updateLateUploadRequired(submission.getId());

                            // Also cleared on the in-memory object, so the rest of this iteration
                            // sees the submission as no longer waiting.
                            submission.setLateUploadRequired(false);

                            LoggingUtil.debug(TAG,
                                    ".startUploadProcess() REQUEST RE-CREATED FOR Submission with id"
                                    + String.valueOf(submission.getId()));
                        }
                    }

                    // Re-upload reset: the submission node is written back with a new timestamp,
                    // and every segment in the submission's group is set to NotSent before
                    // startUploadForSubmission runs.
                    if (submission.mustBeReuploaded()) {

                        submission.setTimestamp(System.currentTimeMillis());

                        Node submissionNode = SubmissionSupportModel.getSubmissionNodeFromSubmission(submission);
                        NodeDatabase.getInstance().updateNode(submissionNode);

                        SegmentDao.getInstance().updateSentStatusByGroupId(submission.getSubmissionID(), SentStatus.NotSent);

                        LoggingUtil.debug(TAG,
                                ".startUploadProcess() Submission with id" + submission.getId()
                                + " will be re-uploaded ");
                    }

                    // Called for every submission returned, including late-upload ones whose
                    // registration is not complete yet. Each call starts its own task tagged with
                    // that submission's id, or is skipped when such a task is running.
                    startUploadForSubmission(submission);
                }

                return null;
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse response) {

                // Errors are only logged, because no client callback is tied to this scan.
                if (response.getError() != null) {
                    LoggingUtil.error(TAG, ".startUploadProcess() error occured " + response.getError());
                }
            }
        });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Throws unless the submission with this row id exists and is still NotSent. It runs before
     * additional info is deleted.
     */
    private void checkSubmissionEditable(String submissionRowId) {

        Submission submission = new SubmissionRepository().getSubmission(submissionRowId);
        checkSubmissionNotSent(submission);
    }

    /**
     * Loads by numeric id and applies the same NotSent rule, returning the submission so the
     * caller can read its node id.
     */
    private Submission getCheckedSubmission(int submissionId) {

        Submission submission = new SubmissionRepository().getSubmissionById(submissionId);
        checkSubmissionNotSent(submission);

        return submission;
    }

    /**
     * Collects the messages tied to the supporting documents of the submission's orphan folder.
     * Only the first folder that reports isOrphan is used; with none, the empty list is passed to
     * getMessagesForDocuments.
     */
    private List<Message> getMessagesForSubmission(String submissionId) {

        final SubmissionRepository submissionRepository = new SubmissionRepository();
        final Submission submission = submissionRepository.getSubmissionWithRefresh(submissionId, false);

        List<SupportingDocument> supportingDocs = new ArrayList<>();

        for (Folder f : submission.getFolders()) {
            if (f.isOrphan()) {
                supportingDocs = f.getSupportingDocuments();
                break;
            }
        }

        final PhotoMessageDao dao = PhotoMessageDao.newInstance();

        final List<Message> messages = dao.getMessagesForDocuments(submissionId, supportingDocs);

        return messages;
    }

    /**
     * The shared editability rule: null becomes nonexistentSubmissionError, and any status other
     * than NotSent becomes illegalSubmissionStatusError, so sent or sending submissions cannot be
     * changed through the paths that use it.
     */
    private void checkSubmissionNotSent(Submission submission) {

        if (submission == null) {
            throw BluePostBoxError.nonexistentSubmissionError();
        }

        if (!SentStatus.NotSent.equals(submission.getStatus())) {
            throw BluePostBoxError.illegalSubmissionStatusError();
        }
    }

    /**
     * Stores photo bytes into a submission item after checking that they fit the size limit. The
     * tag action_save_photo has no id in it, so while any photo save is registered, a further call
     * returns that running task and its own callback is never attached or called. The background
     * part checks SDK initialization, runs checkSubmissionSize with the byte count, then calls
     * addPhoto, whose returned Submission becomes the success body.
     */
    public BluePostBoxTask savePhoto(final int submissionId, final int photoItemId, final byte[] content, final Attachment.AttachmentType attachmentType, final Attachment.ContentType contentType, final SubmissionCallback callback) {

        ParameterChecks.checkNotNull(callback, content);

        // check if there is a similar task in progress and return it
        BluePostBoxTask taskInProgress = BluePostBoxTask.getTaskByID("action_save_photo");

        if (taskInProgress != null) {
            return taskInProgress;
        }

        BluePostBoxTask task = new BluePostBoxTask("action_save_photo", new IBESubmission() {

            public Submission execute() throws Exception {

                checkSDKInitialization();

                // The size is checked before the write, so a photo that is too large throws before
                // addPhoto is called. content.length is in bytes, which is what
                // checkSubmissionSize adds to the stored request size.
                checkSubmissionSize(submissionId, content.length);

                return SubmissionDatabase.getInstance().addPhoto(submissionId, photoItemId, content, attachmentType, contentType);
            }

            @Override
            public Submission executeInBackground() throws Exception {
                return execute();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<Submission> response) {

                // With a null callback the task still runs, and its result is simply not reported.
                if (callback == null) {
                    return;
                }

                if (response.getError() != null) {
                    callback.onFailure(response.getError());
                } else {
                    Response responseToSend = new Response();
                    responseToSend.setBody(response.getBody());
                    callback.onSuccess(responseToSend);
                }

            }
        });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    /**
     * Fetches phone-call configuration for the default provider. It posts to
     * BpbConfig.getCallbackBaseURL with body parameters built from the given id and the provider
     * id, then parses the JSON text with Gson into BoPhoneCallbackConfigResponse, all in the
     * background. A missing default provider throws noDefaultProviderError.
     */
    public BluePostBoxTask getPhoneCallData(final int id, final PhoneCallDataCallback callback) {

        BluePostBoxTask task = new BluePostBoxTask(
                StrUtils.getString("action_get_phone_call_data"),
                new IBackgroundExecutor() {

                    @Override
                    public BoPhoneCallbackConfigResponse executeInBackground() {

                        if (!checkSDKInitialization() || !checkInternetConnection() || throwIfUpgradeRequired()) {
                            return null;
                        }

                        ProviderBridge providerBridge = ProviderBridge.getInstance();
                        Provider provider = providerBridge.getDefaultProvider();

                        if (provider == null) {
                            throw BluePostBoxError.noDefaultProviderError();
                        }

                        PostService postService = PostService.INSTANCE;

                        // post returns the response text to this background thread, and parsing
                        // happens here too, so onReceiveResult only wraps the parsed object.
                        String response = postService.post(BpbConfig.getCallbackBaseURL(),
                                NetworkUtils.getInstance().getBodyParamsForPhoneCallDataRequest(id, provider.getProviderID()));

                        Gson gson = new Gson();
                        // Gson maps JSON fields onto the class by field name; fields absent from
                        // the text keep their Java defaults.
                        BoPhoneCallbackConfigResponse phoneCallData = gson.fromJson(response, BoPhoneCallbackConfigResponse.class);

                        return phoneCallData;
                    }

                    @Override
                    public void onReceiveResult(BluePostBoxTaskResponse response) {
                        if (callback == null) {
                            return;
                        }

                        // Only a response carrying an error or a non-null body reaches the
                        // callback.
                        if (response != null && response.getError() != null) {
                            callback.onFailure(response.getError());
                        } else if (response != null && response.getBody() != null) {
                            Response responseToSend = new Response();
                            responseToSend.setBody(response.getBody());
                            callback.onSuccess(responseToSend);
                        }
                    }
                });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    /**
     * Posts to BpbConfig.getSendMessageBaseURL with the default provider's id and returns the raw
     * response text. Unlike getPhoneCallData, the Gson parse into BOMessageResponse happens in
     * onReceiveResult, so a parse exception is raised there rather than reaching the callback
     * through onFailure.
     */
    public BluePostBoxTask getMessageToInsuranceData(final MessageToInsuranceDataCallback callback) {

        BluePostBoxTask task = new BluePostBoxTask(
                StrUtils.getString("action_get_subjects_send_message"),
                new IBackgroundExecutor() {

                    @Override
                    public String executeInBackground() {

                        if (!checkSDKInitialization() || !checkInternetConnection() || throwIfUpgradeRequired()) {
                            return null;
                        }

                        Provider provider = ProviderBridge.getInstance().getDefaultProvider();

                        if (provider == null) {
                            throw BluePostBoxError.noDefaultProviderError();
                        }

                        return PostService.INSTANCE.post(BpbConfig.getSendMessageBaseURL(),
                                NetworkUtils.getInstance().getBodyParamsForMessageToInsuranceCallDataRequest(provider.getProviderID()));
                    }

                    @Override
                    public void onReceiveResult(BluePostBoxTaskResponse response) {
                        if (callback == null) {
                            return;
                        }

                        if (response != null && response.getError() != null) {
                            callback.onFailure(response.getError());
                        } else if (response != null && response.getBody() != null) {
                            Gson gson = new Gson();
                            Response responseToSend = new Response();
                            // The cast relies on the body being the String returned by
                            // executeInBackground.
                            responseToSend.setBody(gson.fromJson((String) response.getBody(), BOMessageResponse.class));
                            callback.onSuccess(responseToSend);
                        }
                    }
                });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    /**
     * Counts the photos in one submission. The submission is loaded by numeric id through
     * NodeDatabase, and a missing one throws nonexistentSubmissionError. The count is then taken
     * by the submission's node id string through countPhotosByRootNodeID. The tag includes the id,
     * and this method does not look for a running task.
     */
    public BluePostBoxTask getSubmissionPhotosCount(final int submissionId, final CountCallback callback) {

        BluePostBoxTask task = new BluePostBoxTask(
                StrUtils.getString("action_get_submission_photos_count_", submissionId),
                new IBEInteger() {

                    public Integer execute() {

                        if (!checkSDKInitialization()) {
                            return null;
                        }

                        Submission submission = NodeDatabase.getInstance().getSubmissionById(submissionId);

                        if (submission == null) {
                            throw BluePostBoxError.nonexistentSubmissionError();
                        }

                        SubmissionDatabase submissionManager = SubmissionDatabase.getInstance();

                        // Counting uses the string node id, not the numeric id the caller passed.
                        Integer photosCount = submissionManager.countPhotosByRootNodeID(submission.getSubmissionID());

                        return photosCount;
                    }

                    @Override
                    public Integer executeInBackground() throws Exception {
                        return execute();
                    }

                    @Override
                    public void onReceiveResult(BluePostBoxTaskResponse<Integer> response) {
                        if (callback == null) {
                            return;
                        }

                        if (response.getError() != null) {
                            callback.onFailure(response.getError());
                        } else {

                            Response responseForSender = new Response();
                            responseForSender.setBody(response.getBody());
                            callback.onSuccess(responseForSender);
                        }

                    }
                });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    /**
     * Deletes one photo by id. The Submission that SubmissionDatabase.deletePhoto hands back
     * becomes the success body, and the tag includes the photo id.
     */
    public BluePostBoxTask deletePhoto(final int photoId, final DeleteCallback callback) {

        BluePostBoxTask task = new BluePostBoxTask(
                StrUtils.getString("action_delete_photo_", photoId),
                new IBESubmission() {

                    public Submission execute() {

                        if (!checkSDKInitialization()) {
                            return null;
                        }

                        if (!ParameterChecks.checkNotNull(null, photoId)) {
                            throw BluePostBoxError.nullOrEmptyParameterError();
                        }

                        SubmissionDatabase submissionManager = SubmissionDatabase.getInstance();

                        Submission submission = submissionManager.deletePhoto(photoId);

                        return submission;
                    }

                    @Override
                    public Submission executeInBackground() throws Exception {
                        return execute();
                    }

                    @Override
                    public void onReceiveResult(BluePostBoxTaskResponse<Submission> response) {
                        if (callback == null) {
                            return;
                        }

                        if (response.getError() != null) {
                            callback.onFailure(response.getError());
                        } else {

                            Response responseForSender = new Response();
                            responseForSender.setBody(response.getBody());
                            callback.onSuccess(responseForSender);
                        }

                    }
                });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    /**
     * Loads one supporting document by id from SubmissionDatabase. If getSupportingDocument
     * returns null, the callback still gets a successful response, with a null body.
     */
    public BluePostBoxTask getSupportingDocumentById(final int docId, final SupportingDocumentCallback callback) {

        LoggingUtil.debug(TAG,".getSupportingDocumentById()");

        final String taskTag = StrUtils.getString("action_get_supp_doc_by_id_", docId);

        BluePostBoxTask task = new BluePostBoxTask(
                taskTag,
                new IBESupportingDocument() {

                    public SupportingDocument execute() {

                        if (!checkSDKInitialization()) {
                            return null;
                        }

                        if (!ParameterChecks.checkNotNull(callback, docId)) {
                            throw BluePostBoxError.nullOrEmptyParameterError();
                        }

                        SubmissionDatabase submissionManager = SubmissionDatabase.getInstance();

                        SupportingDocument doc = submissionManager.getSupportingDocument(docId);

                        return doc;
                    }

                    @Override
                    public SupportingDocument executeInBackground() throws Exception {
                        return execute();
                    }

                    @Override
                    public void onReceiveResult(BluePostBoxTaskResponse<SupportingDocument> response) {
                        if (callback == null) {
                            return;
                        }

                        if (response.getError() != null) {
                            callback.onFailure(response.getError());
                        } else {

                            Response responseForSender = new Response();
                            responseForSender.setBody(response.getBody());
                            callback.onSuccess(responseForSender);
                        }

                    }
                });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    /**
     * Creates or updates a custom additional-info entry and returns the refreshed submission;
     * concurrent calls for the same submissionId get the running task back. For submissionId -1,
     * createInvoiceSubmission supplies the node id and no existing node is looked up. For any
     * other id the info goes through findNodeForInfo, the submission must exist and be NotSent,
     * and an existing node must belong to it. The save is followed by getSubmissionWithRefresh
     * with true.
     */
    public BluePostBoxTask saveCustomAdditionalInfo(final int submissionId, final CustomAdditionalInfo info, final SubmissionCallback callback) {

        // check if there is a similar task in progress and return it
        BluePostBoxTask taskInProgress = BluePostBoxTask.getTaskByID("action_save_custom_additional_infos_" + submissionId);

        if (taskInProgress != null) {
            return taskInProgress;
        }

        BluePostBoxTask task = new BluePostBoxTask("action_save_custom_additional_infos_" + submissionId,
                new IBESubmission() {

                    public Submission execute() {

                        boolean initialized = checkSDKInitialization();

                        Node node = null;

                        if (!initialized) {
                            return null;
                        }

                        String nodeID;

                        // -1 stands for the current unsent submission
                        if (submissionId == -1) {
                            // node stays null on this path, so saveAdditionalInfo receives no
                            // existing node and the ownership check is not run.
                            nodeID = SubmissionDatabase.getInstance().createInvoiceSubmission().getNodeID();
                        } else {
                            node = findNodeForInfo(info);
                            // The info node is resolved before the submission status check, so an
                            // invalid info object is reported even for a submission that is
                            // already sent.
                            nodeID = getCheckedSubmission(submissionId).getSubmissionID();
                            checkNodeBelongsToSubmission(node, nodeID);
                        }

                        // nodeID is the submission's node id string, not the numeric submissionId.
                        SubmissionDatabase.getInstance().saveAdditionalInfo(nodeID, node, info);

                        return new SubmissionRepository().getSubmissionWithRefresh(nodeID, true);
                    }

                    @Override
                    public Submission executeInBackground() throws Exception {
                        return execute();
                    }

                    @Override
                    public void onReceiveResult(BluePostBoxTaskResponse<Submission> response) {

                        if (callback == null) {
                            return;
                        }

                        if (response.getError() != null) {
                            callback.onFailure(response.getError());
                        } else {
                            Response r = new Response();
                            r.setBody(response.getBody());
                            callback.onSuccess(r);
                        }
                    }
                });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    /**
     * Starts sending a stored submission. It must be NotSent, it is reloaded with its uploaded
     * content, and a SubmissionUploadHandler built with shouldExcludeInvoiceItems first checks
     * that publishing is allowed and then prepares the request. The tag action_send_submission
     * carries no id, so while any send is registered, a new call returns that task and its
     * callback is not attached. The segment upload itself is started afterwards by
     * startUploadProcess on success.
     */
    public BluePostBoxTask sendSubmission(final int submissionId, final boolean shouldExcludeInvoiceItems, final SendSubmissionCallback callback) {

        // check if there is a similar task in progress and return it
        BluePostBoxTask taskInProgress = BluePostBoxTask.getTaskByID("action_send_submission");

        if (taskInProgress != null) {
            return taskInProgress;
        }

        BluePostBoxTask task = new BluePostBoxTask("action_send_submission", new IBackgroundExecutor() {

            @Override
            public Object executeInBackground() {

                if (!checkSDKInitialization() || !checkInternetAndMqttConnection() || throwIfUpgradeRequired()) {
                    return null;
                }

                Submission submission = getCheckedSubmission(submissionId);

                SubmissionRepository repository = new SubmissionRepository();
                Submission submissionWithTheUploadedContent = repository.getSubmissionWithRefresh(submission.getSubmissionID(), false);

                SubmissionUploadHandler handler = SubmissionUploadHandler.newInstance(submissionWithTheUploadedContent, shouldExcludeInvoiceItems);
                // checkPublishIsAllowed runs before prepareRequestForSending, so a refused publish
                // throws before any request is prepared, and the error arrives in onFailure.
                handler.checkPublishIsAllowed();
                handler.prepareRequestForSending();

                return null;
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse response) {

                if (callback == null) {
                    return;
                }

                if (response.getError() != null) {
                    callback.onFailure(response.getError());
                } else {
                    Response r = new Response();
                    r.setBody("OK");
                    // The success body is the literal OK; upload progress reaches the client only
                    // through callbacks added with addSubmissionCallback.
                    callback.onSuccess(r);

                    // check the state of the submissions afterwards, there could be
                    // pending submissions to be sent
                    SubmissionBridge.getInstance().startUploadProcess();

                }
            }
        });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    /**
     * Creates a key-value submission for a registration from the given items and prepares it for
     * sending in one background step. The tag includes registrationId, but no running task is
     * reused. After the connection and upgrade guards and the null check, createKeyValueSubmission
     * stores the submission. When it returns one, publishing is checked, the request is prepared
     * and the submission's numeric id becomes the result; a null submission skips sending and the
     * result stays null.
     */
    public BluePostBoxTask sendKvPairsSubmission(final List<KeyValue> items, final int registrationId, final SendSubmissionCallback callback) {

        BluePostBoxTask task = new BluePostBoxTask(
                StrUtils.getString("action_send_kv_pairs_submission_", registrationId),
                new IBackgroundExecutor() {

                    @Override
                    public Object executeInBackground() throws Exception {

                        if (!checkSDKInitialization() || !checkInternetAndMqttConnection() || throwIfUpgradeRequired()) {
                            return null;
                        }

                        if (!ParameterChecks.checkNotNull(null, items, registrationId)) {
                            throw BluePostBoxError.nullOrEmptyParameterError();
                        }

                        Submission submission = SubmissionDatabase.getInstance().createKeyValueSubmission(items, registrationId);

                        Object result = null;

                        if (submission != null) {

                            SubmissionUploadHandler handler = SubmissionUploadHandler.newInstance(submission, false);
                            handler.checkPublishIsAllowed();
                            handler.prepareRequestForSending();

                            // Returned as an Integer, which onReceiveResult turns into text, so an
                            // id of 42 reaches the callback as the string 42.
                            result = submission.getId();
                        }

                        return result;
                    }

                    @Override
                    public void onReceiveResult(BluePostBoxTaskResponse response) {

                        if (callback == null) {
                            return;
                        }

                        if (response.getError() != null) {
                            callback.onFailure(response.getError());
                        } else {
                            Response r = new Response();
                            // String.valueOf turns a null body into the text "null". The callback
                            // gets that text when the background part returned null.
                            r.setBody(String.valueOf(response.getBody()));
                            callback.onSuccess(r);

                            // check the state of the submissions afterwards, there could be
                            // pending submissions to be sent
                            SubmissionBridge.getInstance().startUploadProcess();

                        }
                    }
               });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    /**
     * Loads photos with their attachment content for the given ids. The tag is empty and the
     * method does not look for a running task; the boolean passed to getPhotosWithAttachmentsByIds
     * is fixed to false.
     */
    public BluePostBoxTask getPhotosWithContent(final List<Integer> photoIds, final PhotosWithContentCallback callback) {

        BluePostBoxTask task = new BluePostBoxTask("", new IBEPhotos() {

            public List<Photo> execute() {

                checkSDKInitialization();

                return SubmissionDatabase.getInstance().getPhotosWithAttachmentsByIds(photoIds, false);
            }

            @Override
            public List<Photo> executeInBackground() throws Exception {
                return execute();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<List<Photo>> response) {

                if (callback == null) {
                    return;
                }

                if (response.getError() != null) {
                    callback.onFailure(response.getError());
                } else {
                    Response responseForSender = new Response();
                    responseForSender.setBody(response.getBody());
                    callback.onSuccess(responseForSender);
                }
            }
        });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    /**
     * Deletes a submission by sending a delete request for its root node. The checks run in a
     * fixed order, each throwing its own error: a late-upload submission cannot be deleted while a
     * late upload is launched, the submission must have a confirmation message from the provider,
     * and its attachment content must not be restoring. The request is prepared and published
     * through DeleteDataRequestHandler, then the late-upload count is adjusted. The result is true
     * after a delete and false when the SDK is not initialized.
     */
    public BluePostBoxTask deleteSubmission(final String submissionRowId, final GeneralBooleanCallback callback) {

        BluePostBoxTask task = new BluePostBoxTask("action_delete_submission",
                new IBEBoolean() {

                    public Boolean execute() {

                        if (!checkSDKInitialization()) {
                            return false;
                        }

                        if (!ParameterChecks.checkNotNull(null, submissionRowId)) {
                            throw BluePostBoxError.nullOrEmptyParameterError();
                        }

                        final SubmissionRepository submissionRepository = new SubmissionRepository();
                        // Loaded with refresh off; the late-upload, provider-confirmation and
                        // restoring flags checked next are all read from this object.
                        final Submission submission = submissionRepository.getSubmissionWithRefresh(submissionRowId, false);

                        if (submission.isLateUploadRequired()
                                && LateUploadBridge.getInstance().getLateUploadStatus().isUploadLaunched()) {
                            throw BluePostBoxError.deleteNotAllowedWhenLateUploadIsInPendingStatus();
                        }

                        if (!submission.checkForConfirmationMessageFromTheProvider()) {
                            throw BluePostBoxError.noConfirmationMessageFromTheProvider();
                        }

                        if (submission.isRestoringContent()) {
                            throw BluePostBoxError.attachmentContentIsRestoring();
                        }

                        final SubmissionDatabase submissionManager = SubmissionDatabase.getInstance();

                        // The root node is the one object placed in the delete request.
                        Node rootNode = submissionManager.findSubmissionNode(submissionRowId);

                        // If either the provider id or the client id is missing, both are replaced
                        // from the default registration. Example: a node with a provider id but an
                        // empty client id gets both values from the registration.
                        if (StrUtils.isNullOrEmpty(rootNode.getProviderID()) || StrUtils.isNullOrEmpty(rootNode.getClientID())) {

                            RegistrationBridge bridge = RegistrationBridge.getInstance();
                            RegistrationStatus registrationStatus = bridge.fetchDefaultRegistration();

                            rootNode.setProviderID(registrationStatus.getProviderId());
                            rootNode.setClientID(registrationStatus.getClientId());
                        }

                        // singletonList gives an unmodifiable one-element list, so the handler
                        // receives only the root node; the request is prepared first and then
                        // published and persisted.
                        DeleteDataRequestHandler handler = new DeleteDataRequestHandler(Collections.singletonList(rootNode));
                        handler.prepareRequestForSending();
                        handler.publishSilentlyAndPersist();

                        // Reads the same flag that was checked at the top, so the late-upload
                        // count drops only for submissions that were still waiting.
                        refreshIfNeeded(submission.isLateUploadRequired());

                        return true;
                    }

                    @Override
                    public Boolean executeInBackground() throws Exception {
                        return execute();
                    }

                    @Override
                    public void onReceiveResult(BluePostBoxTaskResponse<Boolean> response) {

                        // A failure reaches onFailure; otherwise the callback gets the Boolean
                        // result, true after a delete or false when initialization failed.
                        if (response != null && response.getError() != null && callback != null) {
                            callback.onFailure(response.getError());

                        } else if (callback != null) {
                            Response r = new Response();
                            r.setBody(response.getBody());
                            callback.onSuccess(r);
                        }
                    }
                });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    /**
     * Pushes the additional info of one submission node to the server through
     * BluePostBoxBridge.syncAdditionalInfoToServer, passing null as the first argument and a
     * one-element list holding the node. Success is reported as the literal OK; the Boolean
     * returned in the background is not passed on.
     */
    public BluePostBoxTask syncDeletedSubmission(final String submissionRowId, final GeneralInfoCallback callback) {

        BluePostBoxTask task = new BluePostBoxTask(
                "action_sync_deleted_submission",
                new IBackgroundExecutor() {

                    @Override
                    public Boolean executeInBackground() {

                        if (!checkSDKInitialization()) {
                            return false;
                        }

                        if (!ParameterChecks.checkNotNull(null, submissionRowId)) {
                            throw BluePostBoxError.nullOrEmptyParameterError();
                        }

                        final Node node = NodeDatabase.getInstance().findSubmissionNode(submissionRowId);

                        final List<Node> toSync = new ArrayList<>();
                        toSync.add(node);

                        BluePostBoxBridge.getInstance().syncAdditionalInfoToServer(null, toSync);

                        return true;
                    }

                    @Override
                    public void onReceiveResult(BluePostBoxTaskResponse response) {

                        if (callback == null) {
                            return;
                        }

                        if (response.getError() != null) {
                            callback.onFailure(response.getError());
                        } else {
                            Response r = new Response();
                            r.setBody("OK");
                            callback.onSuccess(r);
                        }
                    }
                });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    /**
     * Counts unread messages in the background and returns a running task with the same tag
     * instead of starting another. The result is null when the SDK is not initialized, and it
     * still arrives through onSuccess.
     */
    public BluePostBoxTask getUnreadMessagesCountForSubmissions(final CountCallback callback) {

        // check if there is a similar task in progress and return it
        BluePostBoxTask taskInProgress = BluePostBoxTask.getTaskByID("action_get_unread_messages_count_for_submissions");

        if (taskInProgress != null) {
            return taskInProgress;
        }

        BluePostBoxTask task = new BluePostBoxTask("action_get_unread_messages_count_for_submissions", new IBEInteger() {

            public Integer execute() {

                if (!checkSDKInitialization()) {
                    return null;
                }

                // The cast selects which countUnread overload receives the null argument.
                return MessageRepository.getInstance().countUnread((SubmissionType)null);
            }

            @Override
            public Integer executeInBackground() throws Exception {
                return execute();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<Integer> response) {

                if (callback == null) {
                    return;
                }

                if (response != null && response.getError() != null) {
                    callback.onFailure(response.getError());
                } else {
                    Response r = new Response();
                    r.setBody(response != null ? response.getBody() : null);
                    callback.onSuccess(r);
                }
            }
        });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    /**
     * Starts no task. It validates the id and registers the callback under
     * action_download_attachment_ plus attachmentRowId, and the photo is delivered later when
     * onAttachmentResponseReceived builds the same tag from the received attachment's id.
     * Callbacks for the same attachment share one tag.
     */
    public void downloadAttachment(final int attachmentRowId, final PhotoCallback callback) {

        ParameterChecks.checkItemId(attachmentRowId, callback);

        String taskId = StrUtils.getString("action_download_attachment_", attachmentRowId);

        addCallback(taskId, callback);
    }

    /**
     * Returns the latest submission from NodeDatabase, reloaded through getSubmissionWithRefresh
     * with refresh true. With no latest submission, the success body is null.
     */
    public BluePostBoxTask getUnsentSubmission(final SubmissionCallback callback) {

        LoggingUtil.debug(TAG, ".getUnsentSubmission()");

        final String taskTag = "action_get_unsent_submission";

        BluePostBoxTask task = new BluePostBoxTask(
                taskTag,
                new IBESubmission() {

                    public Submission execute() {

                        if (!checkSDKInitialization()) {
                            return null;
                        }

                        final Submission currentSubmission = NodeDatabase.getInstance().getLatestSubmission();
                        Submission resultSubmission = null;

                        if (currentSubmission != null) {
                            final SubmissionRepository submissionRepository = new SubmissionRepository();
                            resultSubmission = submissionRepository.getSubmissionWithRefresh(
                                    currentSubmission.getSubmissionID(), true);

                        }

                        return resultSubmission;
                    }

                    @Override
                    public Submission executeInBackground() throws Exception {
                        return execute();
                    }

                    @Override
                    public void onReceiveResult(BluePostBoxTaskResponse<Submission> response) {
                        if (callback == null) {
                            return;
                        }

                        if (response.getError() != null) {
                            callback.onFailure(response.getError());
                        } else {
                            Response responseToSend = new Response();
                            responseToSend.setBody(response.getBody());
                            callback.onSuccess(responseToSend);
                        }
                    }
        });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    /**
     * Lists all key-value submissions as a list copied from the map that getSubmissions returns
     * for null query parameters; the list order follows that map's iteration order. This method
     * neither checks SDK initialization nor reuses a running task.
     */
    public BluePostBoxTask getSentAndSendingKvPairSubmissions(final SubmissionsCallback callback) {

        BluePostBoxTask task = new BluePostBoxTask(
                "action_get_sent_and_sending_kv_pairs_submissions",
                new IBESubmissionsList() {

                    public List<Submission> execute() {

                        final SubmissionDatabase submissionManager = SubmissionDatabase.getInstance();
                        Map<String, Submission> submissionsMap = submissionManager.getSubmissions(SubmissionType.KeyValuePair, null);

                        List<Submission> result = new ArrayList<>(submissionsMap.values());

                        return result;
                    }

                    @Override
                    public List<Submission> executeInBackground() throws Exception {
                        return execute();
                    }

                    @Override
                    public void onReceiveResult(BluePostBoxTaskResponse<List<Submission>> response) {

                        if (callback == null) {
                            return;
                        }

                        if (response.getError() != null) {
                            callback.onFailure(response.getError());
                        } else {
                            Response responseForSender = new Response();
                            responseForSender.setBody(response.getBody());
                            callback.onSuccess(responseForSender);
                        }
                    }
                });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    /**
     * Same query as getSentAndSendingKvPairSubmissions, but the map itself, keyed by string, is
     * passed to the callback.
     */
    public BluePostBoxTask getSentAndSendingKvPairSubmissionsMap(final SubmissionsMapCallback callback) {

        BluePostBoxTask task = new BluePostBoxTask(
                "action_get_sent_and_sending_kv_pairs_submissions",
                new IBESubmissionsMap() {

                    public Map<String, Submission> execute() {

                        final SubmissionDatabase submissionManager = SubmissionDatabase.getInstance();
                        Map<String, Submission> submissionsMap = submissionManager.getSubmissions(SubmissionType.KeyValuePair, null);

                        return submissionsMap;
                    }

                    @Override
                    public Map<String, Submission> executeInBackground() throws Exception {
                        return execute();
                    }

                    @Override
                    public void onReceiveResult(BluePostBoxTaskResponse<Map<String, Submission>> response) {

                        if (callback == null) {
                            return;
                        }

                        if (response.getError() != null) {
                            callback.onFailure(response.getError());
                        } else {
                            Response responseForSender = new Response();
                            responseForSender.setBody(response.getBody());
                            callback.onSuccess(responseForSender);
                        }
                    }
                });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    /**
     * Invoice counterpart of getSentAndSendingKvPairSubmissionsMap: getSubmissions with
     * SubmissionType.Invoice and null parameters, with the map passed on unchanged.
     */
    public BluePostBoxTask getSentAndSendingInvoiceSubmissionsMap(final SubmissionsMapCallback callback) {

        BluePostBoxTask task = new BluePostBoxTask(
                "action_get_sent_and_sending_invoice_submissions",
                new IBESubmissionsMap() {

                    public Map<String, Submission> execute() {

                        final SubmissionDatabase submissionManager = SubmissionDatabase.getInstance();
                        Map<String, Submission> submissionsMap = submissionManager.getSubmissions(SubmissionType.Invoice, null);

                        return submissionsMap;
                    }

                    @Override
                    public Map<String, Submission> executeInBackground() throws Exception {
                        return execute();
                    }

                    @Override
                    public void onReceiveResult(BluePostBoxTaskResponse<Map<String, Submission>> response) {

                        if (callback == null) {
                            return;
                        }

                        if (response.getError() != null) {
                            callback.onFailure(response.getError());
                        } else {
                            Response responseForSender = new Response();
                            responseForSender.setBody(response.getBody());
                            callback.onSuccess(responseForSender);
                        }
                    }
                });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    /**
     * Invoice submissions filtered by the given query parameters, returned as a list of the map's
     * values. When a running task under the same tag is returned instead, its results follow the
     * parameters it was started with, not the ones passed to this call.
     */
    public BluePostBoxTask getSentAndSendingInvoiceSubmissions(final IBaseQueryParameters parameters, final SubmissionsCallback callback) {

        // check if there is a similar task in progress and return it
        BluePostBoxTask taskInProgress = BluePostBoxTask.getTaskByID("action_get_sent_and_sending_invoice_submissions");

        if (taskInProgress != null) {
            return taskInProgress;
        }

        BluePostBoxTask task = new BluePostBoxTask("action_get_sent_and_sending_invoice_submissions", new IBESubmissionsList() {

            public List<Submission> execute() {

                final SubmissionDatabase submissionManager = SubmissionDatabase.getInstance();
                Map<String, Submission> submissionsMap = submissionManager.getSubmissions(SubmissionType.Invoice, parameters);

                List<Submission> result = new ArrayList<>(submissionsMap.values());

                return result;
            }

            @Override
            public List<Submission> executeInBackground() throws Exception {
                return execute();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<List<Submission>> response) {

                if (callback == null) {
                    return;
                }

                if (response.getError() != null) {
                    callback.onFailure(response.getError());
                } else {
                    Response responseForSender = new Response();
                    responseForSender.setBody(response.getBody());
                    callback.onSuccess(responseForSender);
                }
            }
        });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    /**
     * Unread message count for one submission type. The tag is built from the type, so counts for
     * different types run in parallel, while a second call for the same type returns the running
     * task.
     */
    public BluePostBoxTask getUnreadMessagesCountForSubmissionType(final SubmissionType type, final CountCallback callback) {

        final String taskId = StrUtils.getString("action_get_unread_messages_count_for_submission_type_", type);

        // check if there is a similar task in progress and return it
        BluePostBoxTask taskInProgress = BluePostBoxTask.getTaskByID(taskId);

        if (taskInProgress != null) {
            return taskInProgress;
        }

        BluePostBoxTask task = new BluePostBoxTask(taskId, new IBEInteger() {

            public Integer execute() {

                if (!checkSDKInitialization()) {
                    return null;
                }

                return MessageRepository.getInstance().countUnread(type);
            }

            @Override
            public Integer executeInBackground() throws Exception {
                return execute();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<Integer> response) {

                if (callback == null) {
                    return;
                }

                if (response != null && response.getError() != null) {
                    callback.onFailure(response.getError());
                } else {
                    Response r = new Response();
                    r.setBody(response != null ? response.getBody() : null);
                    callback.onSuccess(r);
                }
            }
        });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    /**
     * Deletes a whole additional-info entry. The submission must be NotSent, the info node must
     * exist and belong to it, and the node is removed by passing its node id to
     * deleteSupportingDocuments. The updated Submission returned by that call is the success body.
     */
    public BluePostBoxTask deleteCustomAdditionalInfo(final String submissionRowId, final int infoId, final SubmissionCallback callback) {

        BluePostBoxTask task = new BluePostBoxTask("action_delete_custom_additional_info_" + infoId,
                new IBESubmission() {

                    public Submission execute() {

                        if (!checkSDKInitialization()) {
                            return null;
                        }

                        // The editability check runs before the node lookup, so a sent submission
                        // fails with a status error even when infoId is invalid.
                        checkSubmissionEditable(submissionRowId);

                        Node n = findNodeInSubmission(submissionRowId, infoId);

                        SubmissionDatabase manager = SubmissionDatabase.getInstance();
                        final Submission submission = manager.deleteSupportingDocuments(submissionRowId, Collections.singletonList(n.getNodeID()));

                        return submission;
                    }

                    @Override
                    public Submission executeInBackground() throws Exception {
                        return execute();
                    }

                    @Override
                    public void onReceiveResult(BluePostBoxTaskResponse<Submission> response) {

                        if (callback == null) {
                            return;
                        }

                        if (response.getError() != null) {
                            callback.onFailure(response.getError());
                        } else {
                            Response r = new Response();
                            r.setBody(response.getBody());
                            callback.onSuccess(r);
                        }
                    }
                });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    /**
     * Removes only selected keys from an additional-info entry. After the empty-keys check it
     * applies the same NotSent and ownership checks as deleteCustomAdditionalInfo, then
     * deleteInfoKeys on the node returns the updated submission.
     */
    public BluePostBoxTask deleteCustomAdditionalInfoKeys(final String submissionRowId, final int infoId, final Set<String> keys, final SubmissionCallback callback) {

        BluePostBoxTask task = new BluePostBoxTask("action_delete_custom_additional_info_" + infoId,
                new IBESubmission() {

                    public Submission execute() {

                        if (!checkSDKInitialization()) {
                            return null;
                        }

                        // Checked before the submission and node lookups, so a null or empty set
                        // fails without any database read.
                        if (CollectionUtils.isNullOrEmpty(keys)) {
                            throw BluePostBoxError.illegalArgumentException("Keys set shouldn't be null or empty!");
                        }

                        checkSubmissionEditable(submissionRowId);

                        Node n = findNodeInSubmission(submissionRowId, infoId);

                        SubmissionDatabase manager = SubmissionDatabase.getInstance();
                        final Submission submission = manager.deleteInfoKeys(n, keys);

                        return submission;
                    }

                    @Override
                    public Submission executeInBackground() throws Exception {
                        return execute();
                    }

                    @Override
                    public void onReceiveResult(BluePostBoxTaskResponse<Submission> response) {

                        if (callback == null) {
                            return;
                        }

                        if (response.getError() != null) {
                            callback.onFailure(response.getError());
                        } else {
                            Response r = new Response();
                            r.setBody(response.getBody());
                            callback.onSuccess(r);
                        }
                    }
                });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    /**
     * Deletes supporting documents by their ids within a submission and returns the updated
     * submission. Unlike the two additional-info delete methods, it runs no submission status
     * check in this method.
     */
    public BluePostBoxTask deleteSupportingDocuments(final String submissionRowId, final List<String> documentIds, final DeleteCallback callback) {

        BluePostBoxTask task = new BluePostBoxTask("action_delete_supporting_documents",
                new IBESubmission() {

                    public Submission execute() {

                        if (!checkSDKInitialization()) {
                            return null;
                        }

                        // A null row id, or a null or empty id list, fails before the database is
                        // touched.
                        if (!ParameterChecks.checkNotNull(null, submissionRowId)
                                || CollectionUtils.isNullOrEmpty(documentIds)) {
                            throw BluePostBoxError.nullOrEmptyParameterError();
                        }

                        return SubmissionDatabase.getInstance().deleteSupportingDocuments(submissionRowId, documentIds);
                    }

                    @Override
                    public Submission executeInBackground() throws Exception {
                        return execute();
                    }

                    @Override
                    public void onReceiveResult(BluePostBoxTaskResponse<Submission> response) {

                        if (callback == null) {
                            return;
                        }

                        if (response.getError() != null) {
                            callback.onFailure(response.getError());
                        } else {
                            Response r = new Response();
                            r.setBody(response.getBody());
                            callback.onSuccess(r);
                        }
                    }
                });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    /**
     * Loads one submission by numeric id. A missing submission throws nonexistentSubmissionError,
     * an unsent one gives a null success body, and any other is reloaded, with refresh requested
     * only when it is not archived. Example: a sent, archived submission is loaded with refresh
     * false, and a sent, active one with refresh true.
     */
    public BluePostBoxTask getSubmissionById(final int submissionId, final SubmissionCallback callback) {

        LoggingUtil.debug(TAG, ".getSubmissionById()");

        final String taskTag = StrUtils.getString("action_get_submission_by_id_", submissionId);

        BluePostBoxTask task = new BluePostBoxTask(
                taskTag,
                new IBESubmission() {

                    public Submission execute() {

                        if (!checkSDKInitialization()) {
                            return null;
                        }

                        if (!ParameterChecks.checkNotNull(null, submissionId)) {
                            throw BluePostBoxError.nullOrEmptyParameterError();
                        }

                        Submission resultSubmission = null;
                        final Submission currentSubmission = NodeDatabase.getInstance().getSubmissionById(submissionId);

                        if (currentSubmission == null) {
                            throw BluePostBoxError.nonexistentSubmissionError();
                        } else {

                            // A NotSent submission is answered with a successful response carrying
                            // a null body, not with an error.
                            if (currentSubmission.getStatus() == SentStatus.NotSent) {
                                resultSubmission = null;
                            } else {
                                final SubmissionRepository submissionRepository = new SubmissionRepository();
                                resultSubmission = submissionRepository.getSubmissionWithRefresh(
                                        currentSubmission.getSubmissionID(),
                                        !currentSubmission.isArchived());
                            }
                        }

                        return resultSubmission;
                    }

                    @Override
                    public Submission executeInBackground() throws Exception {
                        return execute();
                    }

                    @Override
                    public void onReceiveResult(BluePostBoxTaskResponse<Submission> response) {
                        if (callback == null) {
                            return;
                        }

                        if (response.getError() != null) {
                            callback.onFailure(response.getError());
                        } else {
                            Response responseToSend = new Response();
                            responseToSend.setBody(response.getBody());
                            callback.onSuccess(responseToSend);
                        }
                    }
                });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    /**
     * Loads a letter submission through SubmissionRepository.getSubmissionByPosition, passing
     * letterId as the argument; a null result throws nonexistentSubmissionError. The tag includes
     * the id, but no running task is reused.
     */
    public BluePostBoxTask getLetterSubmissionById(final int letterId, final SubmissionCallback callback) {

        LoggingUtil.debug(TAG, ".getSubmissionByPosition()");

        final String taskTag = "action_get_letter_submissions_id_" + letterId;

        BluePostBoxTask task = new BluePostBoxTask(
                taskTag,
                new IBESubmission() {

                    public Submission execute() {

                        if (!checkSDKInitialization()) {
                            return null;
                        }

                        if (!ParameterChecks.checkNotNull(null, letterId)) {
                            throw BluePostBoxError.nullOrEmptyParameterError();
                        }

                        Submission submission = new SubmissionRepository().getSubmissionByPosition(letterId);

                        if (submission == null) {
                            throw BluePostBoxError.nonexistentSubmissionError();
                        }

                        return submission;
                    }

                    @Override
                    public Submission executeInBackground() throws Exception {
                        return execute();
                    }

                    @Override
                    public void onReceiveResult(BluePostBoxTaskResponse<Submission> response) {
                        if (callback == null) {
                            return;
                        }

                        if (response.getError() != null) {
                            callback.onFailure(response.getError());
                        } else {
                            Response responseToSend = new Response();
                            responseToSend.setBody(response.getBody());
                            callback.onSuccess(responseToSend);
                        }
                    }
                });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    /**
     * Lists letter submissions as a new list of the values in
     * SubmissionDatabase.getLetterSubmissions, reusing a running task under the same tag. When the
     * SDK is not initialized it returns Collections.EMPTY_LIST, which is immutable, so that body
     * cannot be modified by the caller.
     */
    public BluePostBoxTask getLetterSubmissions(final SubmissionsCallback callback) {

        // check if there is a similar task in progress and return it
        BluePostBoxTask taskInProgress = BluePostBoxTask.getTaskByID("action_get_letter_submissions_id_");

        if (taskInProgress != null) {
            return taskInProgress;
        }

        BluePostBoxTask task = new BluePostBoxTask("action_get_letter_submissions_id_", new IBESubmissionsList() {

            public List<Submission> execute() {

                if (!checkSDKInitialization()) {
                    return Collections.EMPTY_LIST;
                }

                return new ArrayList<>(SubmissionDatabase.getInstance().getLetterSubmissions().values());
            }

            @Override
            public List<Submission> executeInBackground() throws Exception {
                return execute();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<List<Submission>> response) {

                if (callback == null) {
                    return;
                }

                if (response != null && response.getError() != null) {
                    callback.onFailure(response.getError());
                } else {
                    Response r = new Response();
                    r.setBody(response != null ? response.getBody() : null);
                    callback.onSuccess(r);
                }
            }
        });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    /**
     * Map form of getLetterSubmissions. The not-initialized case returns the immutable
     * Collections.EMPTY_MAP; otherwise the map from getLetterSubmissions is passed on as it is.
     */
    public BluePostBoxTask getLetterSubmissionsMap(final SubmissionsMapCallback callback) {

        // check if there is a similar task in progress and return it
        BluePostBoxTask taskInProgress = BluePostBoxTask.getTaskByID("action_get_letter_submissions_id_");

        if (taskInProgress != null) {
            return taskInProgress;
        }

        BluePostBoxTask task = new BluePostBoxTask("action_get_letter_submissions_id_", new IBESubmissionsMap() {

            public Map<String, Submission> execute() {

                if (!checkSDKInitialization()) {
                    return Collections.EMPTY_MAP;
                }

                return SubmissionDatabase.getInstance().getLetterSubmissions();
            }

            @Override
            public Map<String, Submission> executeInBackground() throws Exception {
                return execute();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<Map<String, Submission>> response) {

                if (callback == null) {
                    return;
                }

                if (response != null && response.getError() != null) {
                    callback.onFailure(response.getError());
                } else {
                    Response r = new Response();
                    r.setBody(response != null ? response.getBody() : null);
                    callback.onSuccess(r);
                }
            }
        });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    /**
     * Loads a submission together with its counts from getSubmissionWithCounts and delivers it
     * through the tag-based callbacks. The callback is registered with addCallback before the
     * running-task check, so a caller arriving while the task runs is still stored under the tag
     * that notifySuccess and notifyFailure use when it ends.
     */
    public BluePostBoxTask getSubmissionWithStatusMessages(final String submissionRowId, final SubmissionCallback callback) {

        LoggingUtil.debug(TAG, ".getSubmissionWithCounts()");

        final String taskTag = StrUtils.getString("action_get_submission_with_status_messages_", submissionRowId);

        addCallback(taskTag, callback);

        BluePostBoxTask taskInProgress = BluePostBoxTask.getTaskByID(taskTag);

        if (taskInProgress != null) {
            return taskInProgress;
        }

        BluePostBoxTask task = new BluePostBoxTask(
                taskTag,
                new IBESubmission() {

                    public Submission execute() {

                        if (!checkSDKInitialization()) {
                            return null;
                        }

                        if (!ParameterChecks.checkNotNull(null, submissionRowId)) {
                            throw BluePostBoxError.nullOrEmptyParameterError();
                        }

                        final SubmissionRepository submissionRepository = new SubmissionRepository();
                        final Submission submission = submissionRepository.getSubmissionWithCounts(submissionRowId);

                        return submission;
                    }

                    @Override
                    public Submission executeInBackground() throws Exception {
                        return execute();
                    }

                    @Override
                    public void onReceiveResult(BluePostBoxTaskResponse<Submission> response) {
                        // callback here belongs to the call that created the task; callbacks from
                        // later calls are reached only through the tag lookup.
                        if (callback == null) {
                            return;
                        }

                        if (response.getError() != null) {
                            notifyFailure(taskTag, response.getError());
                        } else {
                            Response responseToSend = new Response();
                            responseToSend.setBody(response.getBody());
                            notifySuccess(taskTag, responseToSend);
                        }
                    }
                });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    /**
     * Same pattern as getSubmissionWithStatusMessages, but the submission is read with
     * getSubmissionNoRefresh. The tag includes the row id, so different submissions load in
     * parallel.
     */
    public BluePostBoxTask getSubmissionStatusMessage(final String submissionRowId, final SubmissionCallback callback) {

        LoggingUtil.debug(TAG, ".getSubmissionStatusMessage()");

        final String taskTag = StrUtils.getString("action_get_submission_status_message_", submissionRowId);

        addCallback(taskTag, callback);

        BluePostBoxTask taskInProgress = BluePostBoxTask.getTaskByID(taskTag);

        if (taskInProgress != null) {
            return taskInProgress;
        }

        BluePostBoxTask task = new BluePostBoxTask(
                taskTag,
                new IBESubmission() {

                    public Submission execute() {

                        if (!checkSDKInitialization()) {
                            return null;
                        }

                        if (!ParameterChecks.checkNotNull(null, submissionRowId)) {
                            throw BluePostBoxError.nullOrEmptyParameterError();
                        }

                        final SubmissionRepository submissionRepository = new SubmissionRepository();
                        final Submission submission = submissionRepository.getSubmissionNoRefresh(submissionRowId);

                        return submission;
                    }

                    @Override
                    public Submission executeInBackground() throws Exception {
                        return execute();
                    }

                    @Override
                    public void onReceiveResult(BluePostBoxTaskResponse<Submission> response) {
                        if (callback == null) {
                            return;
                        }

                        if (response.getError() != null) {
                            notifyFailure(taskTag, response.getError());
                        } else {
                            Response responseToSend = new Response();
                            responseToSend.setBody(response.getBody());
                            notifySuccess(taskTag, responseToSend);
                        }
                    }
                });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    /**
     * Confirms as read every message of a letter or submission identified by its root node id. The
     * root node decides the kind: letters are looked up with findNodeByParentId and take their
     * messages from listByContext, while submissions use findSubmissionNode and
     * getMessagesByOwner. A node of neither kind, or a lookup that finds nothing, throws
     * nonexistentSubmissionError before any message is touched. Success is reported as OK.
     */
    public BluePostBoxTask markMessagesAsReadForSubmission(final String submissionRowId, final GeneralInfoCallback callback) {

        final String taskTag = StrUtils.getString("action_mark_submission_messages_as_read_", submissionRowId);

        BluePostBoxTask task = new BluePostBoxTask(taskTag, new IBackgroundExecutor() {

            @Override
            public Object executeInBackground() {

                if (!checkSDKInitialization()) {
                    return null;
                }

                if (!ParameterChecks.checkNotNull(null, submissionRowId)) {
                    throw BluePostBoxError.nullOrEmptyParameterError();
                }

                final Node submissionNode = NodeDatabase.getInstance().getRootNodeByID(submissionRowId);

                // the letter or submission stored for the node
                Object submissionItem = null;

                if (submissionNode.isLetterNode()) {
                    submissionItem = NodeDatabase.getInstance().findNodeByParentId(submissionRowId);

                } else if (submissionNode.isSubmissionNode()) {
                    submissionItem = NodeDatabase.getInstance().findSubmissionNode(submissionRowId);
                }

                // Only the presence of the found item is tested; the object is not used after this
                // check.
                if (submissionItem == null) {
                    throw BluePostBoxError.nonexistentSubmissionError();
                }

                List<Message> messages = null;

                if (submissionNode.isLetterNode()) {

                    final PhotoMessageDao dao = PhotoMessageDao.newInstance();

                    messages = dao.listByContext(submissionRowId);

                } else if (submissionNode.isSubmissionNode()) {

                    final PhotoMessageDao dao = PhotoMessageDao.newInstance();

                    messages = dao.getMessagesByOwner(submissionRowId);
                }

                // confirmMessagesRead sends the confirmations and then marks the messages read
                // locally; an empty list does neither.
                confirmMessagesRead(messages);

                return null;
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse response) {
                if (callback == null) {
                    return;
                }

                if (response.getError() != null) {
                    callback.onFailure(response.getError());
                } else {
                    Response r = new Response();
                    r.setBody("OK");
                    callback.onSuccess(r);
                }
            }
        });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    /**
     * Folder-level variant: it validates both ids, runs markFolderMessagesAsRead in the background
     * and returns the refreshed submission. It builds the same tag as
     * markMessagesAsReadForSubmission and does not look for a running task.
     */
    public BluePostBoxTask markSubmissionMessagesAsRead(final String submissionRowId, final String folderId,
                                                        final SubmissionCallback callback) {

        final String taskTag = StrUtils.getString("action_mark_submission_messages_as_read_", submissionRowId);

        BluePostBoxTask task = new BluePostBoxTask(taskTag,
            new IBESubmission() {

                public Submission execute() {

                    if (!checkSDKInitialization()) {
                        return null;
                    }

                    if (!ParameterChecks.checkNotNull(null, submissionRowId, folderId)) {
                        throw BluePostBoxError.nullOrEmptyParameterError();
                    }

                    return markFolderMessagesAsRead(submissionRowId, folderId);
                }

                @Override
                public Submission executeInBackground() throws Exception {
                    return execute();
                }

                @Override
                public void onReceiveResult(BluePostBoxTaskResponse<Submission> response) {
                    // A null response is treated like a missing callback, and nothing is reported.
                    if (callback == null || response == null) {
                        return;
                    }

                    if (response.getError() != null) {
                        callback.onFailure(response.getError());
                    } else {
                        Response responseToSend = new Response();
                        responseToSend.setBody(response.getBody());
                        callback.onSuccess(responseToSend);
                    }
                }
        });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    /**
     * Works on the calling thread, unlike the task-based methods, and returns the submission
     * reloaded with refresh true. The folder must be found by findNodeByParentAndRoot with these
     * arguments, unless folderId is the constant ORPHAN_FOLDER_ITEM_ID, which takes its messages
     * from getMessagesForSubmission instead.
     */
    public Submission markFolderMessagesAsRead(String submissionRowId, String folderId) {

        // The lookup comes first in the &&, so an orphan id still runs the query, but only a
        // missing node with a non-orphan id throws nonexistentFolderError.
        if (NodeDatabase.getInstance().findNodeByParentAndRoot(folderId, 5, submissionRowId, 3, "", 0) == null
                && !folderId.equals("ORPHAN_FOLDER_ITEM_ID")) {
            throw BluePostBoxError.nonexistentFolderError();
        }

        // Orphan-folder messages come from the supporting documents of the submission's orphan
        // folder; messages for any other folder come from getMessagesBySubmission for that folder.
        confirmMessagesRead(folderId.equals("ORPHAN_FOLDER_ITEM_ID")
                ? getMessagesForSubmission(submissionRowId)
                : PhotoMessageDao.newInstance().getMessagesBySubmission(submissionRowId, folderId));

        return new SubmissionRepository().getSubmissionWithRefresh(submissionRowId, true);
    }

    /**
     * Counts archived unread messages through countArchivedUnread, following the same
     * reuse-the-running-task pattern as getUnreadMessagesCountForSubmissions.
     */
    public BluePostBoxTask getUnreadMessagesCountTotal(final CountCallback callback) {

        // check if there is a similar task in progress and return it
        BluePostBoxTask taskInProgress = BluePostBoxTask.getTaskByID("action_get_unread_messages_count_for_submissions");

        if (taskInProgress != null) {
            return taskInProgress;
        }

        BluePostBoxTask task = new BluePostBoxTask("action_get_unread_messages_count_for_submissions", new IBEInteger() {

            public Integer execute() {

                if (!checkSDKInitialization()) {
                    return null;
                }

                return MessageRepository.getInstance().countArchivedUnread((SubmissionType)null);
            }

            @Override
            public Integer executeInBackground() throws Exception {
                return execute();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<Integer> response) {

                if (callback == null) {
                    return;
                }

                if (response != null && response.getError() != null) {
                    callback.onFailure(response.getError());
                } else {
                    Response r = new Response();
                    r.setBody(response != null ? response.getBody() : null);
                    callback.onSuccess(r);
                }
            }
        });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    /**
     * Registers an upload listener for a numeric submission id; onItemUploaded,
     * notifyUploadFailed, onUploadFailed and onNetworkConnectionLost read these lists. The map is
     * created on first use and each id gets a CopyOnWriteArrayList, so a notification loop
     * iterates over a stable snapshot. Registering the same callback twice adds it twice, so it is
     * then called twice per event.
     */
    public void addSubmissionCallback(final int submissionId, final SubmissionCallback callback) {

        if (callbacksBySubmissionId == null) {
            callbacksBySubmissionId = new ConcurrentHashMap<>();
        }

        List<SubmissionCallback> callbacks = callbacksBySubmissionId.get(submissionId);

        if (callbacks == null) {

            callbacks = new CopyOnWriteArrayList<>();
            callbacks.add(callback);

            callbacksBySubmissionId.put(submissionId, callbacks);

        } else {

            callbacks.add(callback);
        }
    }

    /**
     * Reports whether NodeDatabase holds any submission. It checks nothing first, uses an empty
     * tag and does not return the task.
     */
    public void getSdkStatus(final GeneralBooleanCallback callback) {

        BluePostBoxTask statusTask = new BluePostBoxTask("", new IBEBoolean() {

            public Boolean execute() {
                return NodeDatabase.getInstance().hasSubmissions();
            }

            @Override
            public Boolean executeInBackground() throws Exception {
                return execute();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<Boolean> response) {
                if (callback == null) {
                    return;
                }

                if (response.getError() != null) {
                    callback.onFailure(response.getError());
                } else {
                    Response result = new Response();
                    result.setBody(response.getBody());
                    callback.onSuccess(result);
                }
            }
        });

        statusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Drops every listener for the id, so later progress or failure events for that submission
     * reach no one, and the removed callbacks are not told.
     */
    public void onRemoteSubmissionRemoved(int submissionId) {
        if (callbacksBySubmissionId != null) {
            callbacksBySubmissionId.remove(submissionId);
        }
    }

    /**
     * Handles delivery of one uploaded segment. The segment is looked up and marked Sent, and the
     * submission it belongs to is reloaded through getUploadSubmission using the segment's group
     * id. The reloaded submission is the task result, and onReceiveResult passes it to
     * onItemUploaded so listeners see the new counts. A missing segment or submission is only
     * logged; the result is then null and nothing is reported.
     */
    public void onSegmentDelivered(final int segmentId) {

        LoggingUtil.debug(TAG, ".onSegmentDelivered() entered. segment ID:" +
                segmentId);

        final TaskHolder holder = new TaskHolder();

        BluePostBoxTask task = new BluePostBoxTask("",
            new IBESubmission() {

                public Submission execute() {

                    // Read before the update because its group id is needed afterwards to find the
                    // submission.
                    Segment segment = SegmentDao.getInstance().findById(segmentId);

                    if (segment == null) {

                        LoggingUtil.error(TAG,
                                ".onSegmentDelivered() SEGMENT NOT FOUND");

                        return null;
                    }

                    final SegmentDao dao = SegmentDao.getInstance();
                    // Marked Sent before the submission is loaded, so the reloaded submission
                    // reflects this segment's new status.
                    dao.updateSentStatusById(segmentId, SentStatus.Sent);

                    final SubmissionRepository submissionRepository = new SubmissionRepository();
                    Submission submission = submissionRepository.getUploadSubmission(segment.getGroupID());

                    if (submission == null) {
                        LoggingUtil.error(TAG,
                                ".onSegmentDelivered() SUBMISSION NOT FOUND");

                        return null;
                    }

                    return submission;
                }

                @Override
                public Submission executeInBackground() throws Exception {
                    return execute();
                }

                @Override
                public void onReceiveResult(BluePostBoxTaskResponse<Submission> response) {
                    if (response != null && response.getBody() != null) {
                        onItemUploaded(response.getBody());
                    }
                }
        });

        // Any progress published for this task also goes to onItemUploaded; the background code
        // above returns its result instead of publishing.
        task.setProgressUpdateListener(new IProgressUpdateExecutor() {
            @Override
            public void onProgressUpdate(Object update) {
                if (update != null) {
                    onItemUploaded((Submission) update);
                }
            }
        });

        holder.setTask(task);

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Stores a pair of barcode version strings on a submission after validating them and checking
     * the size limit. Only one save runs at a time: if a task tagged action_save_barcode exists,
     * the call logs a warning and returns without calling the callback. At least one version must
     * be non-empty. The byte lengths of the non-null strings are added up for checkSubmissionSize
     * before updateBarcode writes them.
     */
    public void saveBarcode(final int submissionId, final String entryawayVersion, final String entrypointVersion, final GeneralInfoCallback callback) {

        if (BluePostBoxTask.getTaskByID("action_save_barcode") != null) {
            LoggingUtil.warn(TAG, "Task action_save_barcode already exists. Returning from method.");
            return;
        }

        BluePostBoxTask task = new BluePostBoxTask("action_save_barcode", new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() throws Exception {

                if (!checkSDKInitialization()) {
                    return null;
                }

                // Both values empty fails with a parameter error. If either is present, both
                // values, including a null or empty one, go to the BarCodeUtils known-version
                // checks, which then decide the outcome.
                if (StrUtils.isNullOrEmpty(entryawayVersion) && StrUtils.isNullOrEmpty(entrypointVersion)) {
                    throw BluePostBoxError.nullOrEmptyParameterError();

                } else if (!BarCodeUtils.isKnownEaVersion(entryawayVersion) || !BarCodeUtils.isKnownEpVersion(entrypointVersion)) {
                    throw BluePostBoxError.barcodeUnknownException();
                }

                // Example: versions of three and five ASCII characters give 8 bytes. getBytes uses
                // the platform default charset, so a non-ASCII character can count as more than
                // one byte.
                int sizeInBytes = 0;

                if (entryawayVersion != null) {
                    sizeInBytes += entryawayVersion.getBytes().length;
                }

                if (entrypointVersion != null) {
                    sizeInBytes += entrypointVersion.getBytes().length;
                }

                checkSubmissionSize(submissionId, sizeInBytes);

                SubmissionDatabase.getInstance().updateBarcode(submissionId, entryawayVersion, entrypointVersion);

                return null;
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse response) {

                if (callback == null) {
                    return;
                }

                if (response.getError() != null) {
                    callback.onFailure(response.getError());
                } else {
                    final Response responseToSend = new Response();
                    responseToSend.setBody("OK");
                    callback.onSuccess(responseToSend);
                }
            }
        });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Pair of submission id and error carried through the progress channel in
     * onNetworkConnectionLost, so the listener knows whose callbacks to fail and with which error.
     * It is a non-static inner class, so each instance also holds a reference to the bridge.
     */
    private class SubmissionFailure {

        private int submissionId;
        private BluePostBoxError error;

        SubmissionFailure(int submissionId, BluePostBoxError error) {
            this.submissionId = submissionId;
            this.error = error;
        }

        public int getSubmissionId() {
            return submissionId;
        }

        public BluePostBoxError getError() {
            return error;
        }
    }

    /**
     * Mutable box that lets an anonymous background executor reach the task that wraps it. setTask
     * has to run before executeOnExecutor, or holder.task would still be null when the background
     * code calls updateProgress.
     */
    private class TaskHolder {

        private BluePostBoxTask task;

        public void setTask(BluePostBoxTask task) {
            this.task = task;
        }
    }
}
