/*
 * Reads, counts and deletes stored messages tied to photo submissions, their folders and their
 * supporting documents, using the query and row helpers inherited from MessageRepository. Most
 * lookups build a query object and pass it to queryFirst, queryList or countRows. Methods that
 * need attachments walk the joined cursor themselves in queryMessages or
 * getPhotoMessageWithAttachment. The status methods take the sent date of a folder or submission
 * message as a reference time; when newer messages are reported, they fold the per-document
 * messages into one StatusMessage through buildStatusMessage. A document whose isRestructured flag
 * is set is looked up by its item ID and original item IDs, and any other document through the
 * photo detail lookup on its item ID.
 */
package ish.de.ibm.com.bluepostboxsdk.d.message;

import android.database.Cursor;

import ish.de.ibm.com.bluepostboxsdk.additionalinfo.AdditionalInfoDao;
import ish.de.ibm.com.bluepostboxsdk.d.attachment.AttachmentManager;
import ish.de.ibm.com.bluepostboxsdk.d.attachment.AttachmentRowMapper;
import ish.de.ibm.com.bluepostboxsdk.d.columns.AttachmentColumns;
import ish.de.ibm.com.bluepostboxsdk.database.history.HistoryRepository;
import ish.de.ibm.com.bluepostboxsdk.messages.sql.ContextMessagesBySelectorQuery;
import ish.de.ibm.com.bluepostboxsdk.messages.sql.SubmissionContextMessagesQuery;
import ish.de.ibm.com.bluepostboxsdk.messages.sql.ContextRootMessagesQuery;
import ish.de.ibm.com.bluepostboxsdk.messages.sql.ContextRootMessagesWithoutSubjectQuery;
import ish.de.ibm.com.bluepostboxsdk.messages.sql.LimitedQuery;
import ish.de.ibm.com.bluepostboxsdk.messages.sql.ListLimitedQuery;
import ish.de.ibm.com.bluepostboxsdk.messages.sql.MessageAttachmentsQuery;
import ish.de.ibm.com.bluepostboxsdk.messages.sql.MessageDefinitionsQuery;
import ish.de.ibm.com.bluepostboxsdk.messages.sql.MultiContextMessagesQuery;
import ish.de.ibm.com.bluepostboxsdk.messages.sql.PairLimitedQuery;
import ish.de.ibm.com.bluepostboxsdk.messages.sql.PhotoAttachmentsQuery;
import ish.de.ibm.com.bluepostboxsdk.messages.sql.SubjectMessagesQuery;
import ish.de.ibm.com.bluepostboxsdk.messages.sql.UnreadContextMessagesQuery;
import ish.de.ibm.com.bluepostboxsdk.messages.sql.UnreadGroupMessagesQuery;
import ish.de.ibm.com.bluepostboxsdk.database.node.NodeDatabase;
import ish.de.ibm.com.bluepostboxsdk.database.node.SubmissionDatabase;
import ish.de.ibm.com.bluepostboxsdk.data.node.query.NodeQueries;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.model.common.definitions.AttachmentDefinition;
import ish.de.ibm.com.bluepostboxsdk.model.common.definitions.MessageDefinition;
import ish.de.ibm.com.bluepostboxsdk.model.common.definitions.MessagesDefinitions;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Folder;
import ish.de.ibm.com.bluepostboxsdk.model.photo.StatusMessage;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SupportingDocument;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PhotoMessageDao extends MessageRepository {

    protected static final String LOG_TAG = PhotoMessageDao.class.getSimpleName();

    private PhotoMessageDao() {

    }

    /**
     * Each call builds a new object; queryMessages still reads message columns through the shared
     * MessageRepository instance's mapper.
     */
    public static PhotoMessageDao newInstance() {
        return new PhotoMessageDao();
    }

    /**
     * Keeps the message with the latest sent date among the documents' messages. It returns
     * Aggregated with that message when every document has a message and all of them share subject
     * and icon. It returns Mix with only the latest date when they differ or when any document
     * lacks a message. It returns null when no message is found, or when the kinds differ and no
     * sent date is above 0.
     */
    private StatusMessage buildStatusMessage(String clientId, List<SupportingDocument> documents, boolean restructured) {

        boolean differentIcons = false;
        boolean differentSubjects = false;

        Message mostRecentMessage = null;
        long mostRecentMessageTimestamp = 0;

        if (!CollectionUtils.isNullOrEmpty(documents)) {

            boolean noEmptyMessages = true;
            for (SupportingDocument document : documents) {

                // restructured picks the lookup by item ID and original item IDs; otherwise the
                // photo lookup uses the item ID alone.
                Message message = restructured ? findMessageForDocument(clientId, document) :
                        findPhotoMessage(document.getItemID(), clientId);

                if (message != null) {

                    // The first message found becomes the comparison base before its date is
                    // checked; each later one is compared with the latest message so far.
                    if (mostRecentMessage == null) {
                        mostRecentMessage = message;
                    } else {
                        // Icons are compared only when subjects match, since a subject difference
                        // already forces Mix.
                        if (!message.getSubject().equals(mostRecentMessage.getSubject()))
                            differentSubjects = true;
                        else if (!message.getIconType().equals(mostRecentMessage.getIconType()))
                            differentIcons = true;
                    }
                    // The comparison is strict, so on equal dates the earlier-listed message
                    // stays. Example: dates 5, 9, 9 keep the second message with timestamp 9. A
                    // first message dated 0 stays as the base while the timestamp remains 0.
                    if (message.getSentDate() > mostRecentMessageTimestamp) {
                        mostRecentMessageTimestamp = message.getSentDate();
                        mostRecentMessage = message;
                    }

                } else {
                    noEmptyMessages = false;
                }
            }

            // a document without a message makes the status a mix
            if (!noEmptyMessages) {
                differentIcons = true;
                differentSubjects = true;
            }

        }

        if (mostRecentMessage != null && !differentIcons && !differentSubjects) {
            // one or many messages (same kind)
            return new StatusMessage(mostRecentMessage, StatusMessage.StatusMessageType.Aggregated);
        } else if (mostRecentMessage != null && mostRecentMessageTimestamp != 0) {
            // one or many messages (different kinds)
            StatusMessage statusMessage = new StatusMessage(null, StatusMessage.StatusMessageType.Mix);
            // The Mix status carries no message, only the latest date; messages sent at 100 and
            // 250 give 250.
            statusMessage.setMessageTimestamp(mostRecentMessageTimestamp);
            return statusMessage;
        } else {
            return null;
        }

    }

    /**
     * Each row holds one message's columns plus at most one attachment's columns under
     * AttachmentColumns.prefix. Rows are folded into messages with their attachments. The
     * LinkedHashMap keyed by the message _id merges repeated rows of one message and keeps the
     * order in which messages first appear.
     */
    private List<Message> queryMessages(SqlStatement query, boolean includeContent) {
        Map<Integer, Message> messages = new LinkedHashMap<>();

        LoggingUtil.debug(LOG_TAG, ".getMessagesByDefinitions() execute query:" + query.toSql());
        openDatabase();
        Cursor cursor = null;

        try {
            cursor = rawQuery(query);

            // An empty result skips the loop and yields an empty list.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {

                    int messageId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                    // Null when the row carries no attachment; such a row contributes only the
                    // message.
                    Integer attachmentId = readNullableInt(cursor, AttachmentColumns.idColumn);

                    Map<Integer, Attachment> attachmentMap;

                    Message message = messages.get(messageId);
                    if (message == null) {
                        // Message columns are mapped only on a message's first row; later rows of
                        // that message reuse this object.
                        message = MessageRepository.getInstance().getMapper().read(cursor);
                        messages.put(messageId, message);
                    }
                    attachmentMap = message.getAttachmentTableMap();

                    // The per-message attachment map skips an attachment id already seen, so an
                    // attachment repeated across rows is added to getAttachments only once.
                    if (attachmentId != null && attachmentMap.get(attachmentId) == null) {

                        Attachment attachment = new AttachmentRowMapper().toAttachment(cursor, AttachmentColumns.prefix);
                        attachment.setMessageID(message.getId());
                        // Content is loaded only on request. getMessagesByIds asks for it, while
                        // getMessagesByDefinitions loads it later for each matching attachment.
                        if (includeContent) {
                            attachment.readContent();
                        }

                        attachmentMap.put(attachmentId, attachment);
                        message.getAttachments().add(attachment);
                    }

                } while (cursor.moveToNext());
            }

        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            if (cursor != null) {
                cursor.close();
            }
        }

        return new ArrayList<>(messages.values());
    }

    /**
     * Passes the remaining selector to setViewSelectorByKey under the messageID, and to updateViewSelector
     * with the row id.
     */
    private void reduceViewSelector(Message message, int viewSelector) {
        AdditionalInfoDao.getInstance().setViewSelectorByKey(message.getMessageID(), viewSelector);
        updateViewSelector(message.getId(), viewSelector);
    }

    /**
     * Decides whether an attachment's content should be loaded by checking the definitions in
     * order and returning on the first hit. A definition without attachment definitions never
     * matches. messageObj.getMessageID() must be non-null, because equals is called on it.
     */
    private boolean matchesDefinitions(MessagesDefinitions definitions, Message messageObj, Attachment attachmentObj) {

        for (MessageDefinition definition : definitions.getDefinitions()) {

            // Because && binds tighter than ||, a definition applies when its messageID equals the
            // message's. Otherwise it applies when its context ID and its context root ID are each
            // empty or equal to the message's, and both context types match.
            if (messageObj.getMessageID().equals(definition.getMessageID())
                    || (StrUtils.isNullOrEmpty(definition.getContextID()) || definition.getContextID().equals(messageObj.getContextID()))
                    && (StrUtils.isNullOrEmpty(definition.getContextRootID()) || definition.getContextRootID().equals(messageObj.getContextRootID()))
                    && (messageObj.getContextType() == definition.getContextType() && messageObj.getContextRootType() == definition.getContextRootType())) {

                if (definition.getAttachmentsDefinitions() != null) {
                    if (!CollectionUtils.isNullOrEmpty(definition.getAttachmentsDefinitions().getDefinitions())) {
                        for (AttachmentDefinition attachmentDefinition : definition.getAttachmentsDefinitions().getDefinitions()) {

                            // When the IDs differ or the definition has no attachment ID, a
                            // matching attachment type alone still returns true.
                            if (!StrUtils.isNullOrEmpty(attachmentDefinition.getAttachmentID())
                                    && attachmentObj.getAttachmentId().equals(attachmentDefinition.getAttachmentID())) {
                                return true;

                            } else if (attachmentObj.getAttachmentType() == attachmentDefinition.getAttachmentType()) {
                                return true;
                            }
                        }
                    }
                }

            }
        }
        return false;
    }

    /**
     * Gathers the original item IDs of all given documents and passes them, with the client,
     * timeStamp and the PHOTO selector, to hasRecentMessagesInContexts.
     */
    private boolean existsForSupportingDocuments(String clientId, long timeStamp, List<SupportingDocument> documents) {

        List<String> nodeIds = new ArrayList<>();
        for (SupportingDocument document : documents) {
            nodeIds.addAll(document.getOriginalItemIDs());
        }
        return hasRecentMessagesInContexts(1, nodeIds, 3, clientId, timeStamp, ViewSelector.PHOTO);
    }

    /**
     * Restructured-document lookup: the document's item ID serves as context, together with its
     * original item IDs.
     */
    private Message findMessage(String contextId, String clientId, List<String> originalItemIDs) {
        return queryFirst(new ListLimitedQuery(contextId, clientId, originalItemIDs));
    }

    private int countMessages(String contextId, String clientId, List<String> originalItemIDs) {
        return countRows(new MultiContextMessagesQuery(contextId, clientId, originalItemIDs));
    }

    /**
     * Removes, in order, the message's attachments, its history entries, its additional info, and
     * then the message row itself.
     */
    private void deleteMessageAndRelatedItems(Message message) {
        LoggingUtil.debug(LOG_TAG, ".deleteMessageAndRelatedItems() entered for message:" + message.getId());
        // Delete all related to message items.
        AttachmentManager.getManagerInstance().deleteByMessageId(message.getId());
        // History is keyed by the numeric row id turned into a string, while the additional info
        // uses the messageID.
        HistoryRepository.getInstance().deleteByCorrelationId(StrUtils.getString(message.getId()));
        AdditionalInfoDao.getInstance().deleteByKey(message.getMessageID());
        // Delete message.
        deleteMessage(message);
    }

    /**
     * Non-restructured lookup by the document's item ID, limited to the PHOTO view selector.
     */
    private Message findPhotoMessage(String originalItemID, String clientId) {
        return findByDetails(1, originalItemID, 3, clientId, ViewSelector.PHOTO);
    }

    private int countPhotoProblems(String originalItemID, String clientId) {
        return countMatching(1, originalItemID, 3, clientId, ViewSelector.PHOTO);
    }

    /**
     * Returns the parent node ID of each node that ReferencedNodesQuery yields for the submission
     * and node, in query order, with duplicates kept.
     */
    private List<String> getParentNodeIDs(String submissionId, String nodeId) {
        List<Node> nodes = SubmissionDatabase.getInstance().queryList(new NodeQueries.ReferencedNodesQuery(submissionId, nodeId));
        List<String> nodeIDs = new ArrayList<>(nodes.size());

        if (!CollectionUtils.isNullOrEmpty(nodes)) {
            for (Node node : nodes) {
                nodeIDs.add(node.getParentNodeID());
            }
        }
        return nodeIDs;
    }

    /**
     * Returns the first message that PairLimitedQuery selects for the folder's node ID and the
     * client.
     */
    private Message findFolderMessage(String rootNodeID, String clientId) {
        return queryFirst(new PairLimitedQuery(rootNodeID, clientId));
    }

    private Message findMessageBySubmission(String clientId) {
        return findByDetails(3, clientId, 0, null, ViewSelector.PHOTO);
    }

    /**
     * Adds one for the folder's own message when it has a problem, and one for each supporting
     * document whose message has one. Each document is looked up by item ID and original item IDs
     * with its own submission ID, whatever its isRestructured flag. Example: a problem folder
     * message plus two problem documents out of three gives 3.
     */
    public int countFolderProblems(Folder folder) {

        int result = 0;
        // The folder's submission ID is passed where the client ID is expected.
        Message mainFolderMessage = findFolderMessage(folder.getItemID(), folder.getSubmissionID());
        if (mainFolderMessage != null && mainFolderMessage.isMessageWithProblem()) {
            result++;
        }
        if (!CollectionUtils.isNullOrEmpty(folder.getSupportingDocuments())) {
            for (SupportingDocument document : folder.getSupportingDocuments()) {
                Message message = findMessageForDocument(document.getSubmissionID(), document);
                if (message != null && message.isMessageWithProblem()) {
                    result++;
                }
            }
        }
        return result;
    }

    /**
     * Sums countFolderProblems over all folders; a null or empty folder list gives 0.
     */
    public int countSubmissionProblems(Submission submission) {
        int result = 0;
        if (!CollectionUtils.isNullOrEmpty(submission.getFolders())) {
            for (Folder folder : submission.getFolders()) {
                result += countFolderProblems(folder);
            }
        }
        return result;
    }

    public Message findDocumentMessage(SupportingDocument document) {
        Message result = null;
        // In both branches the document's submission ID stands in the client ID position.
        if (document.isRestructured()) {
            result = findMessageForDocument(document.getSubmissionID(), document);
        } else {
            result = findPhotoMessage(document.getItemID(), document.getSubmissionID());
        }
        return result;
    }

    public Message findSubmissionMessage(String clientId) {
        return queryFirst(new LimitedQuery(clientId));
    }

    public Message findMessageForDocument(String clientId, SupportingDocument document) {
        return findMessage(document.getItemID(), clientId, document.getOriginalItemIDs());
    }

    /**
     * Reads only the first row of PhotoAttachmentsQuery and returns null when there is none. Row
     * ids and message IDs come from aliased columns such as message_row_id and attachment_row_id,
     * because the joined row holds both tables' columns. The message gets that one attachment in a
     * fixed-size list from Collections.singletonList.
     */
    public Message getPhotoMessageWithAttachment(String clientId, String type, boolean withContent) {

        SqlStatement query = new PhotoAttachmentsQuery(clientId, type);
        LoggingUtil.debug(LOG_TAG, ".getPhotoMessageWithAttachment() execute query:" + query.toSql());

        openDatabase();
        Cursor cursor = null;
        Message message = null;

        try {
            cursor = rawQuery(query);
            if (cursor != null && cursor.moveToFirst()) {

                message = new MessageMapper().readMessage(cursor);
                message.setId(readNullableInt(cursor, "message_row_id"));
                message.setMessageID(cursor.getString(cursor.getColumnIndexOrThrow("message_messageID")));

                Attachment attachment = new AttachmentRowMapper().toAttachment(cursor);
                attachment.setId(readNullableInt(cursor, "attachment_row_id"));
                attachment.setMessageID(readNullableInt(cursor, "attachment_messageID"));

                if (withContent) {
                    attachment.readContent();
                }

                message.setAttachments(Collections.singletonList(attachment));
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return message;
    }

    /**
     * Uses the folder message's sent date as the reference time, or 0 when there is no folder
     * message. If either newer-message check reports a hit, it returns buildStatusMessage over the
     * supporting documents. Otherwise it returns an Original status with the folder message, which
     * may be null. folder.getSupportingDocuments() must be non-null, as it is iterated directly.
     */
    public StatusMessage getFolderStatus(String clientId, Folder folder) {

        // get folder message
        Message folderMessage = findFolderMessage(folder.getItemID(), clientId);
        long folderMessageTimeStamp = folderMessage != null ? folderMessage.getSentDate() : 0;

        // prepare node IDs
        List<String> nodeIDs = new ArrayList<>();
        for (SupportingDocument document : folder.getSupportingDocuments()) {
            nodeIDs.add(document.getItemID());
        }

        // if there are new messages or there are any newer documents
        if (hasNewMessagesForItems(clientId, nodeIDs, folderMessageTimeStamp)
                || existsForSupportingDocuments(clientId, folderMessageTimeStamp, folder.getSupportingDocuments())) {
            return buildStatusMessage(clientId, folder.getSupportingDocuments(), true);
        }

        // message date
        return new StatusMessage(folderMessage, StatusMessage.StatusMessageType.Original);
    }

    /**
     * Loads matching messages with attachments but no content, then reads content only for the
     * attachments that matchesDefinitions accepts. The other attachments are returned without
     * content.
     */
    public List<Message> getMessagesByDefinitions(MessagesDefinitions definitions, String clientId, int viewSelector) {

        List<Message> messages = queryMessages(new MessageDefinitionsQuery(definitions, clientId, viewSelector), false);

        for (Message message : messages) {
            if (!CollectionUtils.isNullOrEmpty(message.getAttachments())) {
                for (Attachment attachment : message.getAttachments()) {
                    if (matchesDefinitions(definitions, message, attachment)) {
                        attachment.readContent();
                    }
                }
            }
        }
        return messages;
    }

    /**
     * Collects the item IDs and original item IDs of the submission's supporting documents. Both
     * lists are empty when there are none, and they go with the client and submission IDs into
     * UnreadContextMessagesQuery.
     */
    public List<Message> getMessagesBySubmission(String clientId, String submissionId) {

        List<String> nodeIds = new ArrayList<>();
        List<String> originalNodeIds = new ArrayList<>();

        List<SupportingDocument> documents = NodeDatabase.getInstance().getSupportingDocuments(clientId, submissionId);
        if (!CollectionUtils.isNullOrEmpty(documents)) {
            for (SupportingDocument document : documents) {
                nodeIds.add(document.getItemID());
                originalNodeIds.addAll(document.getOriginalItemIDs());
            }
        }
        return queryList(new UnreadContextMessagesQuery(clientId, submissionId, nodeIds, originalNodeIds));
    }

    public List<Message> getMessagesForDocuments(String clientId, List<SupportingDocument> documents) {
        // documents must be non-null, since its size is read first.
        List<String> nodeIds = new ArrayList<>(documents.size());
        for (SupportingDocument document : documents) {
            nodeIds.add(document.getItemID());
        }
        return queryList(new UnreadGroupMessagesQuery(clientId, nodeIds));
    }

    /**
     * Null entries are skipped, and every other message is returned, whether deleted or reduced.
     */
    public List<Message> deleteMessages(List<Message> messages) {

        List<Message> result = new ArrayList<>();
        for (Message message : messages) {
            if (message == null) {
                continue;
            }
            // Remaining selector after removing the deleted part. Example: selector 3 with deleted
            // 1 leaves 2, so the message is kept with selector 2. A deleted value of 0, or a
            // remainder of 0 such as 3 minus 3, deletes the message and its related items.
            int currentViewSelector = message.getViewSelector() - message.getDeletedViewSelector();
            if (message.getDeletedViewSelector() == 0 || currentViewSelector == 0) {
                deleteMessageAndRelatedItems(message);
            } else {
                reduceViewSelector(message, currentViewSelector);
            }
            result.add(message);
        }
        return result;
    }

    /**
     * Builds one MessageDefinition per node from its node and root IDs and types, then runs
     * getMessagesByDefinitions without a client ID; null or empty input gives an empty list.
     */
    public List<Message> getMessagesForNodes(List<Node> nodes, int viewSelector) {
        if (CollectionUtils.isNullOrEmpty(nodes)) {
            return new ArrayList<>();
        }
        MessagesDefinitions definitions = new MessagesDefinitions();
        for (Node node : nodes) {
            // A node with no root but with a parent gets the parent's ID and type written into its
            // root fields, which changes the caller's Node objects.
            if (StrUtils.isNullOrEmpty(node.getRootNodeID()) && !StrUtils.isNullOrEmpty(node.getParentNodeID())) {
                node.setRootNodeID(node.getParentNodeID());
                node.setRootNodeType(node.getParentNodeType());
            }
            definitions.addNewDefinition(new MessageDefinition(node.getNodeID(), node.getNodeType(), node.getRootNodeID(), node.getRootNodeType()));
        }
        return getMessagesByDefinitions(definitions, null, viewSelector);
    }

    public boolean hasNewMessages(String clientId, long timeStamp) {
        return hasRecentMessages(1, 3, clientId, timeStamp, ViewSelector.PHOTO);
    }

    /**
     * Passes the item IDs with a first argument of 6, where existsForSupportingDocuments passes 1
     * with original item IDs.
     */
    public boolean hasNewMessagesForItems(String clientId, List<String> nodeIds, long timeStamp) {
        return hasRecentMessagesInContexts(6, nodeIds, 3, clientId, timeStamp, ViewSelector.PHOTO);
    }

    /**
     * Restructured documents go through findMatching with item, submission and original item IDs.
     * Other documents go through listMatching on the item ID with the PHOTO selector, the
     * submission ID standing as client ID.
     */
    public List<Message> getMessagesByDocument(SupportingDocument document) {
        List<Message> result;
        if (document.isRestructured()) {
            result = findMatching(document.getItemID(), document.getSubmissionID(), document.getOriginalItemIDs());
        } else {
            result = listMatching(1, document.getItemID(), 3, document.getSubmissionID(), ViewSelector.PHOTO);
        }
        return result;
    }

    public List<Message> getMessagesByFolder(String folderId) {
        return queryList(new SubmissionContextMessagesQuery(folderId));
    }

    /**
     * The stored copies of the given messages, found by provider, message and client id; messages
     * that are not stored are left out.
     */
    public List<Message> findStoredMessages(List<Message> messages) {
        List<Message> stored = new ArrayList<>();
        for (Message message : messages) {
            // Each message costs one lookup query, and messages not found shorten the result.
            Message found = findByKeys(message.getProviderID(), message.getMessageID(), message.getClientID());
            if (found != null) {
                stored.add(found);
            }
        }
        return stored;
    }

    /**
     * Unlike getMessagesByDefinitions, this reads the content of every attachment while the cursor
     * is walked.
     */
    public List<Message> getMessagesByIds(List<Integer> messageIds) {
        return queryMessages(new MessageAttachmentsQuery(messageIds), true);
    }

    /**
     * Restructured documents count rows of MultiContextMessagesQuery; others count photo matches
     * on the item ID.
     */
    public int countProblemsForDocument(SupportingDocument document) {
        return document.isRestructured() ?
                countMessages(document.getItemID(), document.getSubmissionID(), document.getOriginalItemIDs()) :
                countPhotoProblems(document.getItemID(), document.getSubmissionID());
    }

    public List<Message> getBpbMessages() {
        return queryList(new ContextMessagesBySelectorQuery(0, "", 0, "", ViewSelector.BPB));
    }

    public List<Message> getMessagesByItemId(String itemId) {
        return queryList(new ContextRootMessagesWithoutSubjectQuery(itemId));
    }

    /**
     * Returns the reference node ID first when present. Only for documents with photos, it then
     * adds the parent IDs of the nodes referencing this document. The list is empty when neither
     * applies.
     */
    public List<String> getNodeIds(SupportingDocument document) {

        List<String> result = new ArrayList<>();
        if (!StrUtils.isNullOrEmpty(document.getReferenceNodeID())) {
            result.add(document.getReferenceNodeID());
        }
        // find parental nodes of photo supporting document
        if (!CollectionUtils.isNullOrEmpty(document.getPhotos())) {
            result.addAll(getParentNodeIDs(document.getSubmissionID(), document.getItemID()));
        }
        return result;
    }

    public List<Message> getMessagesByNode(String rootId) {
        return queryList(new ContextRootMessagesQuery(rootId));
    }

    public List<Message> getMessagesByReference(String referenceNodeId) {
        return queryList(new SubjectMessagesQuery(referenceNodeId));
    }

    public List<Message> getMessagesByOwner(String submissionId) {
        return listByClient(submissionId);
    }

    public int countMessagesBySubmission(String clientId) {
        return countMatching(3, clientId, 0, null, ViewSelector.PHOTO);
    }

    /**
     * Which lookup runs depends on isKeyValueSubmission, and a missing message gives timestamp 0.
     */
    public StatusMessage getSubmissionStatus(String clientId) {

        Message submissionMessage = SubmissionDatabase.getInstance().isKeyValueSubmission(clientId) ?
                findSubmissionMessage(clientId) :
                findMessageBySubmission(clientId);

        long submissionMessageTimeStamp = submissionMessage != null ? submissionMessage.getSentDate() : 0;

        // if there are new messages for submission
        if (hasNewMessages(clientId, submissionMessageTimeStamp)) {
            // then find most recent message for submissions photos
            List<SupportingDocument> photoDocuments = new ArrayList<>();
            // Each received node becomes a bare SupportingDocument holding only its item ID. That
            // is all the non-restructured path of buildStatusMessage reads, as false is passed
            // below.
            List<Node> receivedNodes = NodeDatabase.getInstance().getNodesByReceivedData(clientId);
            for (Node node : receivedNodes) {
                SupportingDocument document = new SupportingDocument();
                document.setItemID(node.getNodeID());
                photoDocuments.add(document);
            }
            return buildStatusMessage(clientId, photoDocuments, false);
        }

        // otherwise return message date
        return new StatusMessage(submissionMessage, StatusMessage.StatusMessageType.Original);
    }

    /**
     * Counts the received nodes whose photo message has a problem; no received nodes gives 0.
     */
    public int countProblemMessages(String clientId) {

        int result = 0;
        List<Node> receivedNodes = NodeDatabase.getInstance().getNodesByReceivedData(clientId);
        if (!CollectionUtils.isNullOrEmpty(receivedNodes)) {
            for (Node node : receivedNodes) {
                Message message = findPhotoMessage(node.getNodeID(), clientId);
                if (message != null && message.isMessageWithProblem()) {
                    result++;
                }
            }
        }
        return result;
    }
}
