/*
 * Loads the message list for a submission or letter, a folder, or a supporting document, each on a
 * background task. Each public method wraps an IBEMessages implementation in a BluePostBoxTask.
 * Its executeInBackground calls loadMessages, which checks SDK initialisation and the arguments,
 * resolves the id through NodeDatabase and queries PhotoMessageDao. Its onReceiveResult then
 * passes either the error, or the list wrapped in a Response, to the MessagesCallback. Every task
 * is started on the shared thread pool before the method returns, and callers share the one
 * instance from getInstance.
 */
package ish.de.ibm.com.bluepostboxsdk;

import android.os.AsyncTask;

import ish.de.ibm.com.bluepostboxsdk.bridge.BridgeBase;
import ish.de.ibm.com.bluepostboxsdk.bridge.validation.ParameterChecks;
import ish.de.ibm.com.bluepostboxsdk.client.MessagesCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBEMessages;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.database.node.NodeDatabase;
import ish.de.ibm.com.bluepostboxsdk.database.node.SubmissionDatabase;
import ish.de.ibm.com.bluepostboxsdk.d.message.PhotoMessageDao;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SubmissionSupportModel;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.List;

/**
 * Client for fetching the messages of submissions, folders and supporting documents.
 */
public class MessageFetcher extends BridgeBase {

    /**
     * The constant TAG.
     */
    private static final String TAG = MessageFetcher.class.getSimpleName();

    /**
     * Get the client.
     *
     * @return the client
     */
    public static synchronized MessageFetcher getInstance() {
        // The holder class is initialised only on the first call, so the instance is created
        // lazily, and JVM class initialisation creates it only once even with concurrent callers.
        return InstanceHolder.INSTANCE;
    }

    /**
     * Messages of a submission or letter.
     *
     * The callback receives an error, when unsuccessful
     *
     * @see BluePostBoxError
     * @param submissionId id of relevant submission
     * @param callback     callback with the messages
     */
    public BluePostBoxTask getSubmissionMessages(final int submissionId, final MessagesCallback callback) {
        // The id combines a fixed prefix with the submission id, so tasks for different
        // submissions get different ids.
        String taskId = StrUtils.getString("action_get_messages_for_submission_", submissionId);
        BluePostBoxTask getUnreadSubmissionMessageCountTask = new BluePostBoxTask(
                taskId, new IBEMessages() {
            public List<Message> loadMessages() {
                // When the SDK is not initialised, loadMessages returns null instead of throwing,
                // so the task finishes without a list and without an error from this method.
                if (!checkSDKInitialization()) {
                    return null;
                }
                // The arguments are checked inside the task, not in getSubmissionMessages, so the
                // public call itself never throws for them; the error is raised only when the task
                // runs.
                if (!ParameterChecks.checkNotNull(callback, submissionId)) {
                    throw BluePostBoxError.nullOrEmptyParameterError();
                }
                // The node type chooses the lookup: a letter node is turned into a Submission from
                // its own node row, and a submission node is read through getSubmissionById. Any
                // other node type leaves submission null and ends in nonexistentSubmissionError
                // below.
                Node node = NodeDatabase.getInstance().getNodeByRowId(submissionId);
                if (node == null) {
                    throw BluePostBoxError.nonexistentSubmissionError();
                }
                Submission submission = null;
                if (node.isLetterNode()) {
                    submission = SubmissionSupportModel.getSubmissionFromNode(NodeDatabase.getInstance()
                            .getNodeByRowId(submissionId));
                } else if (node.isSubmissionNode()) {
                    submission = NodeDatabase.getInstance().getSubmissionById(submissionId);
                }
                if (submission == null) {
                    throw BluePostBoxError.nonexistentSubmissionError();
                }
                // Letters are listed by provider, keyed by the submission id.
                if (node.isLetterNode()) {
                    return PhotoMessageDao.newInstance().listByProvider(submission.getSubmissionID());

                } else {
                    // Invoices, invoices with key values and archived submissions are queried by
                    // item id, and all other submissions by node, both with the same submission
                    // id.
                    if (submission.isInvoice() || submission.isInvoiceWithKeyValues() || submission.isArchived()) {
                        return PhotoMessageDao.newInstance().getMessagesByItemId(submission.getSubmissionID());
                    }
                    return PhotoMessageDao.newInstance().getMessagesByNode(submission.getSubmissionID());
                }
            }

            // Returns the list as a plain Object, and any exception from loadMessages leaves this
            // method unchanged.
            @Override
            public Object executeInBackground() throws Exception {
                return loadMessages();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<List<Message>> response) {
                // Without a callback the result is dropped. A response carrying an error goes to
                // onFailure; otherwise its body, which is null when loadMessages returned null, is
                // wrapped in a Response and passed to onSuccess.
                if (callback == null) {
                    return;
                }
                if (response != null && response.getError() != null) {
                    callback.onFailure(response.getError());
                } else {
                    Response<List<Message>> clientResponse = new Response<>();
                    clientResponse.setBody(response.getBody());
                    callback.onSuccess(clientResponse);
                }
            }
        });
        // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
        // queueing on the default serial executor. The running task is returned so the caller
        // keeps a handle on it.
        getUnreadSubmissionMessageCountTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return getUnreadSubmissionMessageCountTask;
    }

    /**
     * Messages of a folder.
     *
     * The callback receives an error, when unsuccessful
     *
     * @see BluePostBoxError
     * @param folderId id of relevant folder
     * @param callback     callback with the messages
     */
    public BluePostBoxTask getFolderMessages(final int folderId, final MessagesCallback callback) {
        // Unlike the submission task, this task gets an empty task id.
        BluePostBoxTask getUnreadSubmissionMessageCountTask = new BluePostBoxTask(
                "", new IBEMessages() {
            public List<Message> loadMessages() throws Exception {
                if (!checkSDKInitialization()) {
                    return null;
                }
                if (!ParameterChecks.checkNotNull(callback, folderId)) {
                    throw BluePostBoxError.nullOrEmptyParameterError();
                }
                // An unknown folder id ends in nonexistentFolderError. Folder messages are looked
                // up by the submission (the folder's parent) and the folder's node id.
                Node node = NodeDatabase.getInstance().getNodeByRowId(folderId);
                if (node == null) {
                    // An unknown folder id throws before PhotoMessageDao is queried.
                    throw BluePostBoxError.nonexistentFolderError();
                }
                // Example: a folder node with node id 12 whose parent node is 5 yields
                // getMessagesBySubmission(5, 12).
                return PhotoMessageDao.newInstance().getMessagesBySubmission(node.getParentNodeID(), node.getNodeID());
            }

            @Override
            public Object executeInBackground() throws Exception {
                return loadMessages();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<List<Message>> response) {
                // Delivery follows the same rule as for submissions: error to onFailure, otherwise
                // the body, possibly null, to onSuccess.
                if (callback == null) {
                    return;
                }
                if (response != null && response.getError() != null) {
                    callback.onFailure(response.getError());
                } else {
                    Response<List<Message>> clientResponse = new Response<>();
                    clientResponse.setBody(response.getBody());
                    callback.onSuccess(clientResponse);
                }
            }
        });
        // Started on the thread pool like the submission task, and returned to the caller.
        getUnreadSubmissionMessageCountTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return getUnreadSubmissionMessageCountTask;
    }

    /**
     * Messages of a supporting document.
     *
     * The callback receives an error, when unsuccessful
     *
     * @see BluePostBoxError
     * @param documentId id of relevant supporting document
     * @param callback     callback with the messages
     */
    public BluePostBoxTask getSupportingDocumentMessages(final int documentId, final MessagesCallback callback) {
        // This task also gets an empty task id.
        BluePostBoxTask getUnreadSubmissionMessageCountTask = new BluePostBoxTask(
                "", new IBEMessages() {
            public List<Message> loadMessages() throws Exception {
                if (!checkSDKInitialization()) {
                    return null;
                }
                if (!ParameterChecks.checkNotNull(callback, documentId)) {
                    throw BluePostBoxError.nullOrEmptyParameterError();
                }
                // The node lookup only confirms that the document exists. The messages are keyed
                // by the submission id that SubmissionDatabase maps the document id to.
                Node node = NodeDatabase.getInstance().getNodeByRowId(documentId);
                if (node == null) {
                    // An unknown document id throws here, before SubmissionDatabase is consulted.
                    throw BluePostBoxError.nonexistentSupportingDocumentError();
                }
                return PhotoMessageDao.newInstance().getMessagesByItemId(
                        SubmissionDatabase.getInstance().getSubmissionId(documentId));
            }

            @Override
            public Object executeInBackground() throws Exception {
                return loadMessages();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<List<Message>> response) {
                // Delivery matches the other two tasks: nothing without a callback, the error to
                // onFailure, otherwise the wrapped body to onSuccess.
                if (callback == null) {
                    return;
                }
                if (response != null && response.getError() != null) {
                    callback.onFailure(response.getError());
                } else {
                    Response<List<Message>> clientResponse = new Response<>();
                    clientResponse.setBody(response.getBody());
                    callback.onSuccess(clientResponse);
                }
            }
        });
        // Started on the shared thread pool, so it can run alongside the other fetches.
        getUnreadSubmissionMessageCountTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return getUnreadSubmissionMessageCountTask;
    }

    /**
     * Holds singleton instance of this client.
     *
     */
    private static class InstanceHolder {
        /**
         * The constant INSTANCE of this client.
         */
        private static final MessageFetcher INSTANCE = new MessageFetcher();
    }
}
