/*
 * Restores archived messages and submissions from restore-archived-data replies.
 * processIncomingMessage queues one background task per message ID, and that task calls
 * processRestoreArchivedDataMessage. It either handles a whole reply, or stores a segment and
 * waits until its group is complete before unifying it. restoreArchivedData restores the main
 * message and any submission messages with their attachments, records the correlation ID as
 * completed and returns a RestoreArchivedDataResult. The callback hands that result's message and
 * submission to the bridges. The processing methods are synchronized on the receiver instance, so
 * replies are restored one at a time.
 */
package ish.de.ibm.com.bluepostboxsdk.network.receivers.data;

import com.google.gson.Gson;

import ish.de.ibm.com.bluepostboxsdk.bridge.BluePostBoxBridge;
import ish.de.ibm.com.bluepostboxsdk.bridge.SubmissionArchiveBridge;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBERestoreArchivedData;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.data.segment.SegmentUnifier;
import ish.de.ibm.com.bluepostboxsdk.data.segment.SegmentDao;
import ish.de.ibm.com.bluepostboxsdk.database.unprocessedmessages.UnprocessedMessageDao;
import ish.de.ibm.com.bluepostboxsdk.d.attachment.AttachmentTable;
import ish.de.ibm.com.bluepostboxsdk.database.history.HistoryRepository;
import ish.de.ibm.com.bluepostboxsdk.d.message.MessageRepository;
import ish.de.ibm.com.bluepostboxsdk.database.node.NodeDatabase;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.MessageStatus;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.model.document.Segment;
import ish.de.ibm.com.bluepostboxsdk.model.photo.NodeDetail;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SubmissionType;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoRestoreArchivedDataResponse;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoRestoreData;
import ish.de.ibm.com.bluepostboxsdk.network.bo.UnprocessedMessage;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;
import ish.de.ibm.com.bluepostboxsdk.nodedetail.NodeDetailDao;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;
import ish.de.ibm.com.bluepostboxsdk.submission.SubmissionRepository;
import ish.de.ibm.com.bluepostboxsdk.utils.AttachmentUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.PhotoUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.List;

public class RestoreArchiveDataReceiver extends BaseDataReceiver {

    private static final String TAG = RestoreArchiveDataReceiver.class.getSimpleName();

    /**
     * Returns null while a segmented reply is still incomplete, and also when restoreArchivedData
     * finds the correlation ID already handled; the callback then stops at its null-body check.
     */
    private synchronized RestoreArchivedDataResult processRestoreArchivedDataMessage(String message, long messageId) {
        Gson gson = new Gson();
        RestoreArchivedDataResult restoreArchivedDataResult = null;
        if (!isSegment(message)) {
            BoRestoreArchivedDataResponse restoreArchivedDataResponse = deserializeJsonMessage(message, BoRestoreArchivedDataResponse.class);
            // Segments stored under the correlation ID are cleared before the return code is
            // checked, so they are removed even for error replies.
            SegmentDao.getInstance().deleteByGroupId(restoreArchivedDataResponse.getCorrelationId());

            checkBlackList(restoreArchivedDataResponse);
            if (!isReturnCodeOk(restoreArchivedDataResponse.getReturnCode())) {
                // On a failing return code the local message's restoring flag is cleared before
                // throwing, so the message stops being marked as restoring although nothing was
                // restored.
                unMarkMessageAsRestoringFromArchive(restoreArchivedDataResponse);
                throw BluePostBoxError.serverError(restoreArchivedDataResponse.getReturnMessage(), restoreArchivedDataResponse.getReturnCode());
            }
            restoreArchivedDataResult = restoreArchivedData(restoreArchivedDataResponse);
        } else {
            Segment segment = gson.fromJson(message, Segment.class);
            // The segment is stored with this receiver's response topic name; each later segment
            // of the same group re-checks isComplete, and the segment that completes the group
            // triggers unification.
            segment.setTopic(getResponseTopic().getName());
            SegmentDao.getInstance().insert(segment);
            if (SegmentDao.getInstance().isComplete(segment.getGroupID())) {
                // The whole group is joined into one UnprocessedMessage whose JSON is then parsed
                // as a complete reply.
                UnprocessedMessage unprocessedMessage = SegmentUnifier.getInstance()
                        .unifyByGroupId(segment.getGroupID());
                LoggingUtil.info(TAG, "All segments from group id: " + segment.getGroupID() + " are received. Process message ");
                BoRestoreArchivedDataResponse insertReceivedDataResponse = deserializeJsonMessage(unprocessedMessage.getMessage(),
                        BoRestoreArchivedDataResponse.class);

                // Both the segment group ID and the reply's correlation ID are cleared because the
                // two can differ, and clearing only one could leave stored segments under the
                // other.
                SegmentDao.getInstance().deleteByGroupId(segment.getGroupID());
                SegmentDao.getInstance().deleteByGroupId(insertReceivedDataResponse.getCorrelationId());
                checkBlackList(insertReceivedDataResponse);
                if (!isReturnCodeOk(insertReceivedDataResponse.getReturnCode())) {
                    unMarkMessageAsRestoringFromArchive(insertReceivedDataResponse);
                    throw BluePostBoxError.serverError(insertReceivedDataResponse.getReturnMessage(), insertReceivedDataResponse.getReturnCode());
                }
                try {
                    restoreArchivedDataResult = restoreArchivedData(insertReceivedDataResponse);
                } catch (Exception ex) {
                    // A password-required error additionally calls deleteLatestByGroupId for the
                    // segment's group; every exception, this one included, is rethrown unchanged.
                    if (BluePostBoxError.isPasswordRequiredError(ex)) {
                        SegmentDao.getInstance().deleteLatestByGroupId(segment.getGroupID());
                    }
                    throw ex;
                }
            } else {
                // For an incomplete group, the incoming unprocessed-message record is deleted
                // because the segment now lives in SegmentDao; the method then returns null.
                UnprocessedMessageDao.getInstance().deleteById(messageId);
            }
        }
        LoggingUtil.debug(TAG, ".processRestoreArchivedDataMessage() success");
        return restoreArchivedDataResult;
    }

    /**
     * The task ID is built from a fixed prefix and the message ID. If a task with that ID is
     * already queued the call returns, so the same message delivered twice is not restored by two
     * tasks at once.
     */
    private synchronized void processRestoreArchivedDataResponse(String message, final long messageId) {
        LoggingUtil.info(TAG, ".processRestoreArchivedDataResponse() ENTERED FOR messageID " + messageId);
        String taskID = StrUtils.getString("a_p_m_", messageId);

        if (BluePostBoxTask.containsTask(taskID)) {
            LoggingUtil.info(TAG, ".processRestoreArchivedDataResponse() already in QUEUE for " + taskID);
            return;
        }

        final String json = message;
        new BluePostBoxTask(taskID, new IBERestoreArchivedData() {

            public RestoreArchivedDataResult processMessage() {
                return processRestoreArchivedDataMessage(json, messageId);
            }

            @Override
            public Object executeInBackground() throws Exception {
                return processMessage();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<RestoreArchivedDataResult> response) {
                // Marking happens before the null-body check, so it also runs for incomplete
                // segment groups, already-processed correlation IDs and failed tasks; the called
                // method's own conditions decide whether anything is marked.
                markIncomingMessageAsProcessedIfNeeded(response, messageId);
                if (response.getBody() == null) {
                    return;
                }

                // The restored message goes to two bridge calls, and the restored submission goes
                // to SubmissionArchiveBridge; both can fire for one reply, and the task error is
                // copied into each.
                if (response.getBody().getMessage() != null) {
                    BluePostBoxTaskResponse<Message> taskResponse = new BluePostBoxTaskResponse<>();
                    taskResponse.setBody(response.getBody().getMessage());
                    taskResponse.setError(response.getError());
                    BluePostBoxBridge.getInstance().processRestoreArchivedDataResponse(taskResponse);
                    BluePostBoxBridge.getInstance().onRestoredMessageReceived(taskResponse);
                }

                if (response.getBody().getSubmission() != null) {
                    BluePostBoxTaskResponse<Submission> taskResponse = new BluePostBoxTaskResponse<>();
                    taskResponse.setBody(response.getBody().getSubmission());
                    taskResponse.setError(response.getError());
                    SubmissionArchiveBridge.getInstance().onRestoredSubmissionReceived(taskResponse);
                }
            }
        }).executeOnExecutor(BluePostBoxTask.BACKGROUND_EXECUTOR);
    }

    /**
     * Reloads the local record for one archived message and decrypts the session key only when the
     * message is encrypted; otherwise attachments get a null key. Then writes attachment contents
     * and, for Bpb-context messages, adds a Restored history entry. A null result from
     * restoreMessage, meaning the archived message has no message ID, throws
     * missingDbMessageError.
     */
    private Message restoreArchivedMessage(Message message, String providerId, String clientId, String encryptedSessionKey) {
        Message restoredMessage = restoreMessage(message);
        if (restoredMessage == null) {
            throw BluePostBoxError.missingDbMessageError();
        }
        byte[] sessionKey = null;
        if (message.isEncrypted()) {
            sessionKey = decryptSessionKey(providerId, clientId, encryptedSessionKey);
        }
        restoreAttachments(message.getAttachments(), restoredMessage, sessionKey);

        if (restoredMessage.isInBpbContext()) {
            updateMessageStatus(restoredMessage);
        }
        return restoredMessage;
    }

    /**
     * Each attachment in the reply is matched to its local row by local message row ID and
     * attachment ID. A missing row throws missingDbAttachmentError and stops the remaining
     * attachments. Zipped content is unzipped before saving with the crypto salt. If the content
     * ends up null nothing is written, but the attachment is still marked as restored.
     */
    private void restoreAttachments(List<Attachment> attachments, Message restoredMessage, byte[] sessionKey) {
        if (CollectionUtils.isNullOrEmpty(attachments)) {
            return;
        }

        for (Attachment attachment : attachments) {
            Attachment restoredAttachment = AttachmentTable.getInstance().findByMessageAndAttachmentId(restoredMessage.getId(),
                    attachment.getAttachmentId());
            if (restoredAttachment == null) {
                throw BluePostBoxError.missingDbAttachmentError();
            }
            // The encrypted flag is taken from the local message before decryption, so
            // decryptAttachmentFields treats each attachment according to its message.
            attachment.setEncrypted(restoredMessage.isEncrypted());
            decryptAttachmentFields(attachment, sessionKey);

            byte[] attachmentData = attachment.getContentAsByte();
            if (attachment.isZip()) {
                attachmentData = StrUtils.unzip(attachmentData);
            }
            if (attachmentData != null) {
                byte[] salt = CryptoManager.getInstance().getSalt();
                AttachmentUtils.saveAttachmentContent(restoredAttachment, attachmentData, salt);

                // Thumbnails are made only for images and PDFs that belong to submission photo
                // items, from the same decrypted bytes and salt used for the saved content.
                if (restoredMessage.isInSubmissionPhotoItemContext() && (restoredAttachment.isImage() || restoredAttachment.isPDF())) {
                    PhotoUtils.createThumbnailFromPhotoContent(restoredAttachment, attachmentData, salt);
                }
            }
            AttachmentUtils.markAttachmentAsRestored(attachment);
        }
    }

    /**
     * Returns null when the archived message has no message ID. Otherwise it loads the local
     * message by message ID alone and throws if none exists. For Bpb-context messages it refreshes
     * the open-to-do, to-do and fast-forward flags from the repository using message and provider
     * ID. Finally it clears the restoring flag and passes the message to archiveMessage with
     * false.
     */
    private Message restoreMessage(Message dbMessage) {
        if (dbMessage.getMessageID() != null) {
            Message localDBMessage = MessageRepository.getInstance().findByMessageId(dbMessage.getMessageID());
            if (localDBMessage == null) {
                throw BluePostBoxError.missingDbMessageError();
            }
            if (localDBMessage.isInBpbContext()) {
                boolean openTodo = MessageRepository.getInstance()
                        .hasOpenToDo(dbMessage.getMessageID(), dbMessage.getProviderID());
                localDBMessage.setHasOpenToDos(openTodo);

                boolean hasTodo = MessageRepository.getInstance().hasToDo(dbMessage.getMessageID(), dbMessage.getProviderID());
                localDBMessage.setHasToDos(hasTodo);

                boolean fastforward = MessageRepository.getInstance()
                        .hasFastForward(dbMessage.getMessageID(), dbMessage.getProviderID());
                localDBMessage.setHasFastForward(fastforward);
            }
            MessageRepository.getInstance().clearRestoringFlag(localDBMessage);
            MessageRepository.getInstance().archiveMessage(localDBMessage, false, null);
            return localDBMessage;
        }
        return null;
    }

    /**
     * Looks up the local message by the reply's provider ID and message ID, and does nothing when
     * no local message matches.
     */
    private void unMarkMessageAsRestoringFromArchive(BoRestoreArchivedDataResponse response) {
        Message localDBMessage = MessageRepository.getInstance()
                .findByProviderAndMessageId(response.getProviderID(), response.getMessage().getMessageID());
        if (localDBMessage != null) {
            MessageRepository.getInstance().clearRestoringFlag(localDBMessage);
        }
    }

    private void updateMessageStatus(Message localDBMessage) {
        MessageStatus status = new MessageStatus();
        // The history entry's correlation ID is the local row ID as text; for example row 42 gives
        // "42". The date is the current time in milliseconds.
        status.setCorrelationId(StrUtils.getString(localDBMessage.getId()));
        status.setMessageAction(MessageStatus.HistoryStatus.Restored.toString());
        status.setDate(System.currentTimeMillis());
        HistoryRepository.getInstance().insertMessageStatus(status);

        LoggingUtil.debug(TAG, ".restoreArchivedData() successfully restored message with id " + localDBMessage.getId());
    }

    @Override
    protected Topic getResponseTopic() {
        return TopicFactory.getRestoreArchivedDataTopic_Response();
    }

    @Override
    public void processIncomingMessage(String message, long messageId) {
        processRestoreArchivedDataResponse(message, messageId);
    }

    @Override
    protected boolean processIncomingMessagesViaUnprocessed() {
        return true;
    }

    /**
     * Restores the archived message and the submission messages contained in the response.
     * Returns null if the response's correlation id was already processed.
     */
    public synchronized RestoreArchivedDataResult restoreArchivedData(BoRestoreArchivedDataResponse response) {
        // Proceeds when the correlation ID is null or empty, or not yet recorded as processed.
        // Replies without a correlation ID therefore always proceed, and an already-processed one
        // returns null.
        if (StrUtils.isNullOrEmpty(response.getCorrelationId()) || (!isReceivedDataByCorrelationIdAlreadyProcessed(response.getCorrelationId()))) {
            RestoreArchivedDataResult result = new RestoreArchivedDataResult();

            // The main message is restored only when the reply carries both a message and a
            // provider ID.
            if (response.getMessage() != null && response.getProviderID() != null) {
                Message restoredMessage = restoreArchivedMessage(response.getMessage(), response.getProviderID(), response.getClientID(),
                        response.getSessionKey());
                result.setMessage(restoredMessage);
            }

            Node submissionNode = null;
            if (!CollectionUtils.isNullOrEmpty(response.getRestoreData())) {
                for (BoRestoreData restoreData : response.getRestoreData()) {
                    if (!CollectionUtils.isNullOrEmpty(restoreData.getMessages())) {
                        for (Message message : restoreData.getMessages()) {
                            // Only submission and submission-photo-item messages are restored from
                            // the restore data; messages in any other context are skipped.
                            if (message.isInSubmissionPhotoItemContext() || message.isInSubmissionContext()) {
                                restoreArchivedMessage(message, restoreData.getProviderID(), restoreData.getClientID(),
                                        restoreData.getSessionKey());
                                // The first restored submission message that resolves a root node
                                // decides it. Photo items look it up by their context root ID,
                                // other submission messages by their context ID. If the lookup
                                // returns null, the next message tries again.
                                if (submissionNode == null) {
                                    String nodeID = message.isInSubmissionPhotoItemContext() ? message.getContextRootID() : message.getContextID();
                                    submissionNode = NodeDatabase.getInstance().getRootNodeByID(nodeID);
                                }
                            }
                        }
                    }
                }

                if (submissionNode != null) {
                    // The found node gets an Invoice submission type detail and loses its
                    // restoring flag, and the submission is then reloaded from the node ID for the
                    // result.
                    NodeDetail nodeDetail = NodeDetail.createSubmissionTypeDetail(SubmissionType.Invoice);
                    nodeDetail.setNodeRowId(submissionNode.getId());
                    NodeDetailDao.getInstance().saveDetail(nodeDetail);

                    SubmissionArchiveBridge.getInstance().setNodeRestoring(submissionNode.getId(), false);
                    SubmissionRepository submissionRepository = new SubmissionRepository();
                    Submission submission = submissionRepository.getSubmissionWithRefresh(submissionNode.getNodeID(), false);
                    result.setSubmission(submission);
                }
            }
            // The correlation ID is recorded only after all restoring succeeded. An exception
            // earlier leaves it unrecorded, so a redelivered reply passes the check at the top
            // again.
            persistToReceivedDataTableAsCompletedByCorrelationID(response.getCorrelationId());
            return result;
        }
        return null;
    }
}
