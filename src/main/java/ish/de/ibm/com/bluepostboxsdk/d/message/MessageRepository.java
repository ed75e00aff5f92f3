/*
 * Message persistence layer: one lazily created repository over the "Message" table, built on
 * GenericDao with a MessageMapper for row conversion. Most methods wrap a query, selection or
 * values object and hand it to a GenericDao helper (queryFirst, queryList, countRows, queryScalar,
 * updateById, updateEntity, deleteWhere), turning row counts into booleans where needed. Subject
 * search loads rows for an archive flag, filters them in memory and enriches each match with to-do
 * and fast-forward flags. saveMessage acts as an upsert keyed on provider, message and client ids,
 * returning whether it created or updated the row.
 */
package ish.de.ibm.com.bluepostboxsdk.d.message;

import ish.de.ibm.com.bluepostboxsdk.operation.SaveMode;
import ish.de.ibm.com.bluepostboxsdk.operation.SaveRequest;
import ish.de.ibm.com.bluepostboxsdk.mapping.MessageCursorMappers.MessageRowMapper;
import ish.de.ibm.com.bluepostboxsdk.mapping.MessageCursorMappers.MessageTypeMapper;
import ish.de.ibm.com.bluepostboxsdk.messages.sql.ArchivedMessagesQuery;
import ish.de.ibm.com.bluepostboxsdk.messages.sql.ContextAndRootMessagesQuery;
import ish.de.ibm.com.bluepostboxsdk.messages.sql.ContextMessagesQuery;
import ish.de.ibm.com.bluepostboxsdk.messages.sql.ContextMessagesBySelectorQuery;
import ish.de.ibm.com.bluepostboxsdk.messages.sql.FastForwardInfoQuery;
import ish.de.ibm.com.bluepostboxsdk.messages.sql.FollowOnCompletedIdsQuery;
import ish.de.ibm.com.bluepostboxsdk.messages.sql.FollowOnCompletedQuery;
import ish.de.ibm.com.bluepostboxsdk.messages.sql.MessageByClientQuery;
import ish.de.ibm.com.bluepostboxsdk.messages.sql.MessageByIdQuery;
import ish.de.ibm.com.bluepostboxsdk.messages.sql.MessageByProviderQuery;
import ish.de.ibm.com.bluepostboxsdk.messages.sql.MessagesByViewSelectorQuery;
import ish.de.ibm.com.bluepostboxsdk.messages.sql.MessageTypesQuery;
import ish.de.ibm.com.bluepostboxsdk.messages.sql.MultiContextMessagesQuery;
import ish.de.ibm.com.bluepostboxsdk.messages.sql.NegatedSentNodesQuery;
import ish.de.ibm.com.bluepostboxsdk.messages.sql.PhotoMessagesQuery;
import ish.de.ibm.com.bluepostboxsdk.messages.sql.ProviderMessageKeyQuery;
import ish.de.ibm.com.bluepostboxsdk.messages.sql.RecentMessagesInContextsQuery;
import ish.de.ibm.com.bluepostboxsdk.messages.sql.RecentMessagesQuery;
import ish.de.ibm.com.bluepostboxsdk.messages.sql.SentNodesQuery;
import ish.de.ibm.com.bluepostboxsdk.messages.sql.SingleLimitedQuery;
import ish.de.ibm.com.bluepostboxsdk.messages.sql.SingleMessageQuery;
import ish.de.ibm.com.bluepostboxsdk.messages.sql.UnreadNodeMessagesQuery;
import ish.de.ibm.com.bluepostboxsdk.messages.sql.UnreadNonNodeMessagesQuery;
import ish.de.ibm.com.bluepostboxsdk.messages.sql.UnreadPhotoMessagesQuery;
import ish.de.ibm.com.bluepostboxsdk.messages.sql.UnreadRootMessagesQuery;
import ish.de.ibm.com.bluepostboxsdk.messages.values.MessageIdValues;
import ish.de.ibm.com.bluepostboxsdk.messages.values.ReadStatusValues;
import ish.de.ibm.com.bluepostboxsdk.messages.values.SubjectValues;
import ish.de.ibm.com.bluepostboxsdk.messages.values.ViewSelectorValues;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.EntityMapper;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.GenericDao;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.db.selection.RowByIdSelection;
import ish.de.ibm.com.bluepostboxsdk.db.selection.ViewMaskSelection;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SubmissionType;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MessageRepository extends GenericDao<Message>
{
    /**
     * The MessageMapper given here becomes the mapper used by the inherited query and write
     * helpers and is handed out again by getMapper.
     */
    protected MessageRepository() {
        super(new MessageMapper());
    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and the JVM's class
     * initialisation makes that creation happen once even across threads.
     */
    private static class InstanceHolder
    {
        private static final MessageRepository INSTANCE = new MessageRepository();
    }

    public static MessageRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    protected String getTableName() {
        // Also passed as the table to RowByIdSelection in findById.
        return "Message";
    }

    /**
     * Returns the number of rows updateById changed for that id.
     */
    int updateViewSelector(int id, int viewSelector) {
        return updateById(id, new ViewSelectorValues(viewSelector));
    }

    /**
     * Mutates the caller's entity and then writes the whole entity with updateEntity, so any other
     * unsaved changes on it are persisted too.
     */
    private int updateRestoringFlag(Message entity, boolean restoring) {
        entity.setRestoringFromArchive(restoring);
        return updateEntity(entity);
    }

    /**
     * Archiving always clears the restoring flag alongside setting the archive state and date; the
     * caller's object is changed in place and the updated row count returned.
     */
    public int archiveMessage(Message entity, boolean archivedFlag, String archivedDate) {
        entity.setIsArchived(archivedFlag);
        entity.setArchivedDate(archivedDate);
        entity.setRestoringFromArchive(false);
        return updateEntity(entity);
    }

    /**
     * Non-archived variant of countUnreadFor.
     */
    public int countUnread(SubmissionType submissionType) {
        return countUnreadFor(submissionType, false);
    }

    @Override
    public Message findById(int messageId) {

        // Looks up by primary key using the table name from getTableName.
        return queryFirst(new RowByIdSelection(getTableName(), messageId));
    }

    Message findByDetails(int contextType, String contextId, int contextRootType, String contextRootId, ViewSelector viewSelector) {
        return queryFirst(new SingleMessageQuery(contextType, contextId, contextRootType, contextRootId, viewSelector));
    }

    public Message findByKeys(String providerId, String messageId, String clientId) {
        return queryFirst(new MessageByClientQuery(providerId, messageId, clientId));
    }

    /**
     * Rows are mapped with MessageTypeMapper rather than the full MessageMapper, and only each
     * row's messageType is kept.
     */
    public List<Integer> getMessageTypes(Boolean archivedMessages) {
        List<Integer> result = new ArrayList<Integer>();
        for (Message message : query(new MessageTypesQuery(archivedMessages), new MessageTypeMapper())) {
            result.add(message.getMessageType());
        }
        return result;
    }

    /**
     * The map's values keep the insertion order of searchBySubject, which follows the order rows
     * came back from the query.
     */
    public List<Message> searchMessages(String query, Boolean archivedMessages) {
        Map<Integer, Message> messages = searchBySubject(query, archivedMessages);
        return new ArrayList<>(messages.values());
    }

    List<Message> findMatching(String contextId, String rootId, List<String> clientIds) {
        return queryList(new MultiContextMessagesQuery(contextId, rootId, clientIds));
    }

    boolean hasRecentMessages(int contextType, int rootType, String rootId, long sentDate, ViewSelector viewSelector) {
        return countRows(new RecentMessagesQuery(contextType, rootType, rootId, sentDate, viewSelector)) > 0;
    }

    /**
     * True only when exactly one row was updated; zero matching rows gives false.
     */
    public boolean updateMessageId(int id, String value) {
        return updateById(id, new MessageIdValues(value)) == 1;
    }

    public boolean updateSubjectAndDescription(int id, String subject, String longDescription) {
        return updateById(id, new SubjectValues(subject, longDescription)) == 1;
    }

    boolean hasRecentMessagesInContexts(int contextType, List<String> clientIds, int rootType, String rootId, long sentDate, ViewSelector viewSelector) {
        return countRows(new RecentMessagesInContextsQuery(contextType, clientIds, rootType, rootId, sentDate, viewSelector)) > 0;
    }

    /**
     * Matches on provider and message id only, so the message's clientID plays no part here,
     * unlike findByKeys.
     */
    public boolean hasMessageKey(Message message) {
        return countRows(new MessageByProviderQuery(message.getProviderID(), message.getMessageID())) > 0;
    }

    public boolean markAsRead(Message message, String readDate) {
        return updateById(message.getId(), new ReadStatusValues(true, readDate)) == 1;
    }

    /**
     * Returns the count of rows deleted by the view-mask selection.
     */
    public int deleteByViewSelector(int viewSelector) {
        LoggingUtil.debug(tag, ".deleteByViewSelector() entered.");
        return deleteWhere(new ViewMaskSelection(viewSelector));
    }

    /**
     * Counts rows matching ContextMessagesBySelectorQuery.
     */
    int countMatching(int contextType, String contextId, int rootType, String rootId, ViewSelector viewSelector) {
        return countRows(new ContextMessagesBySelectorQuery(contextType, contextId, rootType, rootId, viewSelector));
    }

    /**
     * Archived variant: the negated query is always built with ArchivedInvoice, so submissionType
     * only decides the Letter branch and whether letters are added for null.
     */
    public int countArchivedUnread(SubmissionType submissionType) {
        return countUnreadFor(submissionType, true);
    }

    /**
     * Letter counts only unread letters; any other type counts its sent-nodes query (or the
     * negated one); null additionally adds the unread-letter count. Example: null, not negated,
     * SentNodesQuery gives 4 and letters 2, so 6 is returned.
     */
    private int countUnreadFor(SubmissionType submissionType, boolean negativeSearch) {
        int count;
        if (submissionType != null && submissionType == SubmissionType.Letter) {
            count = (int) countUnreadLetters();
        }
        else {
            count = countRows(negativeSearch ? new NegatedSentNodesQuery(SubmissionType.ArchivedInvoice)
                    : new SentNodesQuery(submissionType));
            if (submissionType == null) {
                count += (int) countUnreadLetters();
            }
        }

        LoggingUtil.debug(tag, "getUnreadMessagesCount count: " + count + (negativeSearch ? " except " : " for ") + submissionType);
        return count;
    }

    /**
     * Letters are counted with UnreadNodeMessagesQuery regardless of the archived or non-archived
     * caller.
     */
    private long countUnreadLetters() {
        return countRows(new UnreadNodeMessagesQuery());
    }

    /**
     * Returns the row id from insertSingle; saveMessage narrows it to int.
     */
    public long insertMessage(Message message) {
        long newId = insertSingle(message);
        LoggingUtil.debug(tag, "Inserted new message: " + newId + " with contextID " + message.getContextID() +
                " and contextRootID " + message.getContextRootID());
        return newId;
    }

    public Message findByProviderAndMessageId(String providerId, String messageId) {
        return queryFirst(new MessageByProviderQuery(providerId, messageId));
    }

    /**
     * An empty map is returned at once for null or empty search text, before any database access.
     */
    public Map<Integer, Message> searchBySubject(String querySearch, Boolean archivedFlag) {

        Map<Integer, Message> messageList = new LinkedHashMap<>();

        //return only no-null , empty list if querySearch string is null or 0-length
        if (StrUtils.isNullOrEmpty(querySearch)) return messageList;

        SqlStatement msgQuery = new ArchivedMessagesQuery(archivedFlag);

        // All rows for the archive flag are loaded and filtered in Java, so the filter sees values
        // as produced by the mapper.
        List<Message> lst = this.queryList(msgQuery);

        for (Message msg : lst) {
            // Case-insensitive substring match on subject or short description, with nulls
            // skipped; e.g. "inv" matches subject "Invoice March" because both are compared
            // upper-cased.
            if ((msg.getSubject() != null && msg.getSubject().toUpperCase().contains(querySearch.toUpperCase()))
                    || (msg.getShortDescription() != null && msg.getShortDescription().toUpperCase().contains(querySearch.toUpperCase()))) {

                // Each match costs three extra count queries for open to-dos, to-dos and
                // fast-forward info.
                msg.setHasOpenToDos(MessageRepository.getInstance().hasOpenToDo(msg.getMessageID(), msg.getProviderID()));
                msg.setHasToDos(MessageRepository.getInstance().hasToDo(msg.getMessageID(), msg.getProviderID()));

                msg.setHasFastForward(MessageRepository.getInstance().hasFastForward(msg.getMessageID(), msg.getProviderID()));

                // Keyed by row id, so a repeated id replaces the earlier message while keeping its
                // first position in the LinkedHashMap.
                messageList.put(msg.getId(), msg);
            }
        }

        LoggingUtil.debug(tag, " .getMessagesBySearch() found " + messageList.size() + " messages; query:" + msgQuery.toSql());

        return messageList;
    }

    /**
     * Synchronized on the repository, so two saveMessage calls on it cannot both miss the
     * duplicate lookup and insert the same message twice.
     */
    public synchronized SaveRequest saveMessage(Message message) {
        // Check for duplicate message.
        SaveMode mode = SaveMode.Create;
        // A duplicate is a row with the same provider, message and client ids.
        Message redundantMessage = MessageRepository.getInstance().findByKeys(message.getProviderID(), message.getMessageID(), message.getClientID());
        int messageId;
        if (redundantMessage == null) {
            // Insert the new message to the database.
            messageId = (int)MessageRepository.getInstance().insertMessage(message);
            message.setId(messageId);
        }
        else {
            // Pick up the database ID of the pre-existing db entity for the
            // message.
            messageId = redundantMessage.getId();
            // The existing row's id is copied onto the incoming message so the update and the
            // returned SaveRequest refer to that row.
            message.setId(messageId);
            // Update existing message.
            MessageRepository.getInstance().updateEntityWhere(message, new ProviderMessageKeyQuery(message.getProviderID(),
                    message.getMessageID(), message.getClientID()));
            mode = SaveMode.Update;
        }
        // Returns the row id together with whether it was created or updated.
        return new SaveRequest(messageId, mode);
    }

    List<Message> listMatching(int contextType, String contextId, int rootType, String rootId, ViewSelector viewSelector) {
        return queryList(new ContextMessagesBySelectorQuery(contextType, contextId, rootType, rootId, viewSelector));
    }

    /**
     * True when FollowOnCompletedQuery finds any row for this message and provider.
     */
    public boolean hasOpenToDo(String messageId, String providerId) {
        return countRows(new FollowOnCompletedQuery(messageId, providerId)) > 0;
    }

    public int deleteMessage(Message messageDTO) {
        return deleteById(messageDTO);
    }

    /**
     * Package-level access to the MessageMapper passed in the constructor.
     */
    EntityMapper<Message> getMapper() {
        return this.mapper;
    }

    public boolean hasToDo(String messageId, String providerId) {
        return countRows(new FollowOnCompletedIdsQuery(messageId, providerId)) > 0;
    }

    /**
     * Sets the restoring flag on the message and writes it; the update count is discarded.
     */
    public void restoreFromArchive(Message message) {
        boolean restoringFromArchive = true;
        updateRestoringFlag(message, restoringFromArchive);
    }

    public boolean hasFastForward(String messageId, String providerId) {
        return countRows(new FastForwardInfoQuery(messageId, providerId)) > 0;
    }

    /**
     * Clears the same flag restoreFromArchive sets, writing the whole entity as well.
     */
    public void clearRestoringFlag(Message message) {
        boolean restoringFromArchive = false;
        updateRestoringFlag(message, restoringFromArchive);
    }

    /**
     * True when any row carries the BPB view selector.
     */
    public boolean hasBpbMessages() {
        return countRows(new MessagesByViewSelectorQuery(ViewSelector.BPB)) > 0;
    }

    public int countPhotoDocuments(String contextId, String rootId) {
        // 5 and 3 are passed as context type and root type with the PHOTO selector.
        return countMatching(5, contextId, 3, rootId, ViewSelector.PHOTO);
    }

    public List<Message> listByKeys(String providerId, String messageId) {
        return queryList(new ContextAndRootMessagesQuery(providerId, messageId));
    }

    public Message findByMessageId(String messageId) {

        return queryFirst(new MessageByIdQuery(messageId));
    }

    public Message findByMessageIdWithDetails(String messageId) {

        // Same query as findByMessageId, but rows are converted with MessageRowMapper through
        // queryOne instead of the default mapper.
        return queryOne(new MessageByIdQuery(messageId), new MessageRowMapper());
    }

    /**
     * Returns the scalar from PhotoMessagesQuery.
     */
    public int countPhotoMessages(String messageId) {
        return queryScalar(new PhotoMessagesQuery(messageId));
    }

    public Message findByMessageKey(String messageKey)
    {
       // Returns the first row from SingleLimitedQuery for this key.
       return queryFirst(new SingleLimitedQuery(messageKey));
    }

    public List<Message> listByProvider(String providerId) {
        return queryList(new ContextMessagesQuery(providerId));
    }

    /**
     * Lists rows from UnreadNonNodeMessagesQuery for the given client id.
     */
    List<Message> listByClient(String clientId) {
        return queryList(new UnreadNonNodeMessagesQuery(clientId));
    }

    public List<Message> listByContext(String contextId) {
        return queryList(new UnreadRootMessagesQuery(contextId));
    }

    public boolean hasMessage(String messageId) {
        // Uses the same query class as listByClient, fed with a message id, and is true when it
        // counts any rows.
        return countRows(new UnreadNonNodeMessagesQuery(messageId)) > 0;
    }

    /**
     * True when the scalar from UnreadPhotoMessagesQuery is above zero.
     */
    public boolean hasUnreadPhotoMessages(String clientId) {
        return queryScalar(new UnreadPhotoMessagesQuery(clientId)) > 0;
    }
}
