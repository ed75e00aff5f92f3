/*
 * Archives sent submissions and restores archived ones, keeping local records in step with
 * requests sent to the server. Archiving loads each submission by ID, validates the whole batch,
 * marks attachments, messages and node details as archived, and only then publishes one archive
 * request for all nodes. Restoring validates a single archived submission, publishes a restore
 * request and flags its node as restoring. The restored submission comes back separately through
 * onRestoredSubmissionReceived, which forwards it to the one callback stored by
 * setRestoreCallback. Archived submissions are read back by querying the ArchivedInvoice type that
 * archiving writes.
 */
package ish.de.ibm.com.bluepostboxsdk.bridge;

import android.os.AsyncTask;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.bridge.validation.ParameterChecks;
import ish.de.ibm.com.bluepostboxsdk.client.ArchiveDataCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.client.photo.SubmissionCallback;
import ish.de.ibm.com.bluepostboxsdk.client.photo.SubmissionsMapCallback;
import ish.de.ibm.com.bluepostboxsdk.client.query.IBaseQueryParameters;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBESubmission;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBESubmissionsMap;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.d.message.MessageRepository;
import ish.de.ibm.com.bluepostboxsdk.database.node.SubmissionDatabase;
import ish.de.ibm.com.bluepostboxsdk.nodedetail.NodeDetailDao;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Folder;
import ish.de.ibm.com.bluepostboxsdk.model.photo.NodeDetail;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Photo;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SubmissionSupportModel;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SubmissionType;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SupportingDocument;
import ish.de.ibm.com.bluepostboxsdk.network.IRestoreSubmissionReceived;
import ish.de.ibm.com.bluepostboxsdk.network.manager.MqttManager;
import ish.de.ibm.com.bluepostboxsdk.network.requests.archiveData.ArchiveDataRequest;
import ish.de.ibm.com.bluepostboxsdk.network.requests.restoreArchivedData.RestoreArchivedDataRequest;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicType;
import ish.de.ibm.com.bluepostboxsdk.submission.SubmissionRepository;
import ish.de.ibm.com.bluepostboxsdk.utils.AttachmentUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.DateUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.FileUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * Class for managing archived submissions in SDK
 */
public class SubmissionArchiveBridge extends BridgeBase implements IRestoreSubmissionReceived
{
    private final static String logTag = SubmissionArchiveBridge.class.getSimpleName();
    /**
     * The single callback for restore results, shared by every caller of this singleton; each
     * setRestoreCallback call replaces it, and while it is null restore results are dropped.
     */
    private SubmissionCallback submissionCallback;

    /**
     * Constructor
     */
    private SubmissionArchiveBridge()
    {
    }

    /**
     * Getter for bridge instance.
     *
     * @return Singleton instance of SubmissionArchiveBridge
     */
    public static synchronized SubmissionArchiveBridge getInstance()
    {
        // The holder class is loaded on first access, so the JVM builds the single instance lazily
        // and only once.
        return InstanceHolder.INSTANCE;
    }

    /**
     * Checks the submission status before starting the restore process.
     *
     * @param submission Submission to restore
     * @throws BluePostBoxError if submission does not exist, can not be restored or starting restore is not allowed
     */
    private void validateSubmissionForRestore(final Submission submission)
    {
        // The checks run in a fixed order and the first failure decides the error. For example, a
        // submission that is both restoring and not archived reports submissionIsRestoring, not an
        // illegal status.
        if(submission == null)
        {
            throw BluePostBoxError.nonexistentSubmissionError();
        }

        if(submission.isRestoring())
        {
            throw BluePostBoxError.submissionIsRestoring();
        }

        if(!submission.isArchived())
        {
            throw BluePostBoxError.illegalSubmissionStatusError();
        }

        // Provider and registration checks come after the submission state checks, so a bad
        // submission is reported before an account-level problem.
        if(!ProviderBridge.getInstance().getDefaultProvider().isActiveSync())
        {
            throw BluePostBoxError.providerHasNoSynchronization();
        }

        if(!BluePostBoxSDK.getInstance().getDefaultRegistration().isCompleted())
        {
            throw BluePostBoxError.defaultRegistrationNotCompleted();
        }
    }

    /**
     * Publishes a request to restore the archived data of a node.
     *
     * @param nodeId ID of the node to restore
     * @param modeId Restore mode sent with the request
     * @throws MqttException if exception occurs during publishing to topic
     */
    private void requestRestore(final String nodeId, final int modeId)
    throws MqttException
    {
        // The request must be prepared before it is published; an MqttException from
        // publishAndPersist propagates out of the background task and becomes its error.
        RestoreArchivedDataRequest restoreArchivedDataRequest = new RestoreArchivedDataRequest(nodeId, modeId);

        restoreArchivedDataRequest.prepareRequestForSending();

        restoreArchivedDataRequest.publishAndPersist();
    }

    /**
     * Publishes a request to archive the given nodes.
     *
     * @param nodes Nodes to archive
     */
    private void archiveNodes(final ArrayList<Node> nodes)
    {
        // One request carries all nodes of the batch, so the server receives a single archive call
        // however many submissions were archived.
        ArchiveDataRequest archiveDataRequest = new ArchiveDataRequest(nodes);
        archiveDataRequest.prepareRequestForSending();

        // Subscribe to the archive response topic
        MqttManager.getInstance().subscribeToTopic(TopicType.ArchiveDataResponse);
        // This runs after the subscribe call above, so the response topic is already subscribed
        // when the request goes out.
        archiveDataRequest.publishSilentlyAndPersist();
    }

    /**
     * Archives the attachments, deletes their thumbnails and marks their
     * messages as archived.
     *
     * @param attachmentMessages List of attachments to archive
     */
    private void archiveAttachmentMessages(final List<Attachment> attachmentMessages)
    {
        // All attachments are archived in one call first; then each attachment's thumbnail file,
        // named after its content path with a "_thumb" suffix, is deleted.
        AttachmentUtils.archiveAttachments(attachmentMessages);

        for (Attachment attachment : attachmentMessages)
        {
            // Delete thumbnail
            FileUtils.deleteFile(attachment.getContentPath() + "_thumb");

            // Each message is found by the attachment's message ID and flagged archived with the
            // current date string as its timestamp.
            Message message = MessageRepository.getInstance().findById(attachment.getMessageID());
            MessageRepository.getInstance().archiveMessage(message, true, DateUtils.getNowDateAsString());
        }
    }

    /**
     * Validate submissions for archive.
     *
     * @param submissions Submissions to archive
     */
    private void validateSubmissionsForArchive(final List<Submission> submissions)
    {
        // Every submission must pass every check; the first failure throws and aborts the whole
        // batch. Because archiveSubmissionsAsync validates before changing anything, one bad ID
        // leaves all submissions unarchived.
        for (final Submission submission : submissions)
        {
            if (submission == null)
            {
                throw BluePostBoxError.nonexistentSubmissionError();
            }
            if (!submission.isSent())
            {
                throw BluePostBoxError.illegalSubmissionStatusError();
            }
            // Archiving requires that the provider has confirmed the submission, not just that it
            // was sent.
            if (!submission.checkForConfirmationMessageFromTheProvider())
            {
                throw BluePostBoxError.noConfirmationMessageFromTheProvider();
            }
            if (!ProviderBridge.getInstance().getDefaultProvider().isActiveSync())
            {
                throw BluePostBoxError.providerHasNoSynchronization();
            }
            if(submission.isRestoringContent())
            {
                throw BluePostBoxError.attachmentContentIsRestoring();
            }
            if(!BluePostBoxSDK.getInstance().getDefaultRegistration().isCompleted())
            {
                throw BluePostBoxError.defaultRegistrationNotCompleted();
            }
        }
    }

    /**
     * Asynchronously fetches archived submissions
     *
     * @param queryParameters Sets of parameters, that determine the base query
     * @param callback        Submissions callback
     */
    public BluePostBoxTask getArchivedSubmissionsAsync(final IBaseQueryParameters queryParameters, final SubmissionsMapCallback callback)
    {
        // The query runs on the thread pool and its map, keyed by string, is delivered to the
        // callback when the task finishes.
        BluePostBoxTask postBoxTask = new BluePostBoxTask("action_get_archived_submissions", new IBESubmissionsMap()
        {
            Map<String, Submission> fetchSubmissions()
            {
                // Only submissions of type ArchivedInvoice are returned, which is the type
                // setSubmissionType writes during archiving.
                Map<String, Submission> submissions = SubmissionDatabase.getInstance().getSubmissions(SubmissionType.ArchivedInvoice, queryParameters);
                return submissions;
            }

            @Override
            public Object executeInBackground() throws Exception
            {
                return fetchSubmissions();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<Map<String, Submission>> response)
            {
                // Without a callback the query still runs, but its result is discarded.
                if(callback == null)
                {
                    return;
                }

                // An error takes precedence; otherwise the body is forwarded as is, even when it
                // is null.
                if(response.getError() != null)
                {
                    callback.onFailure(response.getError());
                    return;
                }

                Response<Map<String, Submission>> resp = new Response<>();
                resp.setBody(response.getBody());
                callback.onSuccess(resp);
            }
        });

        // execute task
        postBoxTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return postBoxTask;
    }

    /**
     * Asynchronously archives submissions
     *
     * @param submissionIds     IDs of the submissions that need to be archived
     * @param archiveDataCallback Archive data callback object
     */
    public BluePostBoxTask archiveSubmissionsAsync(final List<String> submissionIds, final ArchiveDataCallback archiveDataCallback)
    {
        LoggingUtil.debug(logTag, ".archiveSubmissions()");

        // parameter checks
        if(ParameterChecks.checkNotNull(archiveDataCallback, submissionIds) == false)
        {
            // Returns null and starts no task when the callback or the ID list is null.
            return null;
        }

        // action name for task
        final String actionName = "";

        // Task to execute in background
        final IBackgroundExecutor backgroundExecutor = new IBackgroundExecutor()
        {
            @Override
            public Object executeInBackground()
            {
                // When the SDK is not initialized nothing is loaded, validated or archived.
                if(checkSDKInitialization() == false)
                {
                    return null;
                }

                List<Submission> submissions = new ArrayList<>();
                ArrayList<Node> nodes = new ArrayList<>();

                // Each ID is loaded with the refresh flag false; submissions and their nodes are
                // collected into two lists in the same order.
                for(String id : submissionIds)
                {
                    Submission submission = new SubmissionRepository().getSubmissionWithRefresh(id, false);
                    Node node = SubmissionSupportModel.getSubmissionNodeFromSubmission(submission);

                    submissions.add(submission);
                    nodes.add(node);
                }

                // Throws if validations fail
                validateSubmissionsForArchive(submissions);
                // The order is: validate all, update local state, then publish. If validation
                // throws, neither local data nor the server is touched.
                archiveSubmissions(submissions);
                // The network request goes out only after local archiving is complete.
                archiveNodes(nodes);

                return null;
            }

            @Override
            public void onReceiveResult(final BluePostBoxTaskResponse response)
            {
                if(archiveDataCallback == null)
                {
                    return;
                }

                // Any response without an error counts as success and reports the fixed body "OK",
                // including when the background step returned null.
                if (response != null && response.getError() != null)
                {
                    archiveDataCallback.onFailure(response.getError());
                }
                else
                {
                    Response<String> resp = new Response<>();
                    resp.setBody("OK");
                    archiveDataCallback.onSuccess(resp);
                }
            }
        };

        // create BluePostBoxTask with the backgroundExecutor
        BluePostBoxTask postBoxTask = new BluePostBoxTask(actionName, backgroundExecutor);

        // execute task
        postBoxTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return postBoxTask;
    }

    /**
     * Sets the Node to the restoring state
     */
    public void setNodeRestoring(final int id, final boolean restoring)
    {
        // The restoring flag is stored as a node detail tied to the node by its row ID.
        NodeDetail nodeDetail = NodeDetail.createRestoringDetail(restoring);
        nodeDetail.setNodeRowId(id);
        NodeDetailDao.getInstance().saveDetail(nodeDetail);
    }

    /**
     * Sets callback for restore submission responses.
     *
     * @param callback The callback
     */
    public void setRestoreCallback(final SubmissionCallback callback)
    {
        // Replaces any earlier callback, so only the last registered one receives restore results.
        this.submissionCallback = callback;
    }

    /**
     * Restores a submission from the server
     *
     * @param submissionId Submission ID of the submission to be restored
     * @param callback     Invoicing callback
     */
    public void restoreSubmissionAsync(final String submissionId, final SubmissionCallback callback)
    {
        // parameter checks
        if(ParameterChecks.checkNotNull(callback, submissionId) == false)
        {
            // Returns without starting a task when the callback or the ID is null.
            return;
        }

        // action name for task
        final String actionName = StrUtils.getString("action_request_restore_archived_submission_", submissionId);

        // Task to execute in background
        final IBESubmission backgroundExecutor = new IBESubmission()
        {
            Submission restoreSubmission()
            throws Exception
            {
                // Restoring needs both SDK initialization and a working internet and MQTT
                // connection; otherwise the task returns null without requesting anything.
                if (checkSDKInitialization() == false ||
                    checkInternetAndMqttConnection() == false)
                {
                    return null;
                }

                // The submission is reloaded and then validated; a BluePostBoxError thrown by the
                // validation becomes the task's error.
                Submission submission = new SubmissionRepository().getSubmissionWithRefresh(submissionId, false);
                validateSubmissionForRestore(submission);

                // The submission ID is sent as the node ID, and the mode value 3 is passed
                // unchanged to the request.
                requestRestore(submissionId, 3);
                // The node is flagged as restoring only after publishing succeeds. If publishing
                // throws, the flag stays unset, so the isRestoring check does not block a later
                // attempt.
                setNodeRestoring(submission.getId(), true);

                return submission;
            }

            @Override
            public Object executeInBackground() throws Exception
            {
                return restoreSubmission();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<Submission> response)
            {
                // A null response or callback ends handling without reporting anything.
                if (response == null || callback == null)
                {
                    return;
                }

                // From this task the callback only sees failures of the request step; the restored
                // submission is reported later through onRestoredSubmissionReceived.
                if (response.getError() != null)
                {
                    callback.onFailure(response.getError());
                }
                else
                {
                    response.setBody(response.getBody());
                }
            }
        };

        // create BluePostBoxTask with the backgroundExecutor
        BluePostBoxTask postBoxTask = new BluePostBoxTask(actionName, backgroundExecutor);

        // execute task
        postBoxTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sets the Submission as archived and adjusts the archived state of all
     * underlying Attachments
     *
     * @param submissions List of submissions
     */
    public void archiveSubmissions(List<Submission> submissions)
    {
        // Attachments from all submissions are gathered into one list before anything is archived.
        List<Attachment> attachments = collectAttachments(submissions);
        // The attachment and message step is skipped when no submission has attachments.
        if(!CollectionUtils.isNullOrEmpty(attachments))
        {
            archiveAttachmentMessages(attachments);
        }
        // Every submission gets the archived type, whether or not it had attachments.
        setSubmissionType(submissions, SubmissionType.ArchivedInvoice);
    }

    /**
     * For each submission, persists a submission-type node detail under the submission's row ID
     * and also sets the type on the object itself, so callers holding these objects see the new
     * type without reloading.
     */
    public void setSubmissionType(List<Submission> submissions, SubmissionType type)
    {
        for(Submission submission : submissions)
        {
            NodeDetail submissionTypeDetail = NodeDetail.createSubmissionTypeDetail(type);
            submissionTypeDetail.setNodeRowId(submission.getId());
            NodeDetailDao.getInstance().saveDetail(submissionTypeDetail);

            // Update submission object
            submission.setType(type);
        }
    }

    /**
     * Collect attachments from submissions.
     *
     * @param submissions Submissions list
     * @return List of attachments
     */
    public List<Attachment> collectAttachments(List<Submission> submissions)
    {
        // Walks submissions, then folders, supporting documents and photos. Documents with a null
        // or empty photo list are skipped, and so are photos without an attachment. For example,
        // one folder with a document of three photos, one lacking an attachment, yields two
        // attachments.
        List<Attachment> attachments = new ArrayList<>();
        for(Submission submission : submissions)
        {
            for(Folder folder : submission.getFolders())
            {
                for(SupportingDocument supportingDocument : folder.getSupportingDocuments())
                {
                    if(CollectionUtils.isNullOrEmpty(supportingDocument.getPhotos()))
                    {
                        continue;
                    }
                    for(Photo photo : supportingDocument.getPhotos())
                    {
                        if(photo.getAttachment() != null)
                        {
                            attachments.add(photo.getAttachment());
                        }
                    }
                }
            }
        }
        return attachments;
    }

    /**
     * Sets the list of messages to unarchived (restored)
     */
    public void restoreAttachmentMessages(List<Attachment> attachments)
    {
        // Restores the attachments first, then marks each linked message as not archived with the
        // current date; attachments whose message is not found are skipped.
        AttachmentUtils.restoreAttachments(attachments);

        for (Attachment attachment : attachments)
        {
            Message message = MessageRepository.getInstance().findById(attachment.getMessageID());
            if(message == null)
            {
                continue;
            }
            MessageRepository.getInstance().archiveMessage(message, false, DateUtils.getNowDateAsString());
        }
    }

    /**
     * Passes the result of a restore request to the restore callback.
     *
     * @param response Response holding the restored submission or an error
     */
    @Override
    public void onRestoredSubmissionReceived(final BluePostBoxTaskResponse<Submission> response)
    {
        // With no restore callback registered, the response is dropped.
        if(submissionCallback == null)
        {
            return;
        }

        if (response.getError() != null)
        {
            LoggingUtil.error(logTag, String.format(".processRestoreArchivedSubmissionResponse() Exception occurred when processing restoreArchivedSubmission response. Submission: %s", response.getError().getMessage()));
            // Every error is logged, but password-required errors are not passed to the callback.
            if (BluePostBoxError.isPasswordRequiredError(response.getError()) == false)
            {
                submissionCallback.onFailure(response.getError());
            }
        }
        else if (response.getBody() != null)
        {
            Response<Submission> resp = new Response<>();
            resp.setBody(response.getBody());
            submissionCallback.onSuccess(resp);
        }
    }

    /**
     * Holder of the SubmissionArchiveBridge instance.
     */
    private static class InstanceHolder
    {
        /**
         * Built once, when the holder class is first loaded.
         */
        private static final SubmissionArchiveBridge INSTANCE = new SubmissionArchiveBridge();
    }
}
