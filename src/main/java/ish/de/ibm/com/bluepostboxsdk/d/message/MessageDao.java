/*
 * Reads messages from the database into Message objects, folding the cursor rows that share one
 * _id into a single message with its attachments and additional infos. queryMessages does the
 * reading for both getMessages and getMessagesById. It builds SQL from the query parameters, walks
 * the cursor, derives to-do and fast-forward flags from additional info rows, and filters by the
 * requested open to-do state; only when sorting by provider name does it also collect each
 * message's Provider. The two public readers then optionally sort by the provider's display name,
 * while getMessagesCount runs a separate follow-on query and counts distinct message row IDs under
 * the same open to-do filter. queryMessages and the public methods are synchronized on the DAO
 * instance, so their database work does not interleave.
 */
package ish.de.ibm.com.bluepostboxsdk.d.message;

import android.database.Cursor;

import ish.de.ibm.com.bluepostboxsdk.BpbConfig;
import ish.de.ibm.com.bluepostboxsdk.client.query.IMessagesQueryParameters;
import ish.de.ibm.com.bluepostboxsdk.client.query.MessagesQueryParameters;
import ish.de.ibm.com.bluepostboxsdk.client.query.SortTerm;
import ish.de.ibm.com.bluepostboxsdk.additionalinfo.AdditionalInfoMapper;
import ish.de.ibm.com.bluepostboxsdk.d.attachment.AttachmentRowMapper;
import ish.de.ibm.com.bluepostboxsdk.d.columns.AdditionalInfoColumns;
import ish.de.ibm.com.bluepostboxsdk.d.columns.AdditionalInfoValueColumns;
import ish.de.ibm.com.bluepostboxsdk.d.columns.AttachmentColumns;

import ish.de.ibm.com.bluepostboxsdk.database2.DatabaseController;
import ish.de.ibm.com.bluepostboxsdk.database2.MessageContract;
import ish.de.ibm.com.bluepostboxsdk.messages.sql.FollowOnMessagesQuery;
import ish.de.ibm.com.bluepostboxsdk.messages.sql.MessageQueryBuilder;
import ish.de.ibm.com.bluepostboxsdk.db.provider.ProviderRepository;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfoValue;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reports the table name "Message" to DatabaseController and queries through the inherited
 * database field, which is used only after openDatabase() has been called.
 */
public class MessageDao
        extends DatabaseController
        implements
        MessageContract {

    private static final String TAG = MessageDao.class.getSimpleName();

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private String getProviderName(Message i_message, Map<String, Provider> i_providers) {
        // Falls back to an empty string when the message, the map or its provider entry is
        // missing, including a null stored for an ID whose lookup found nothing. The empty name
        // compares lowest, so such messages sort before one whose provider is named "Acme".
        if (i_message != null && i_providers != null) {
            Provider provider = i_providers.get(i_message.getProviderID());
            if (provider != null) {
                return provider.getDisplayName();
            }
        }

        return "";
    }

    private void sortByProviderName(List<Message> i_messages, final Map<String, Provider> i_providers) {
        if (CollectionUtils.hasElements(i_messages)) {
            // Collections.sort is stable, so messages whose provider names are equal ignoring case
            // keep the cursor order they had in the LinkedHashMap.
            Collections.sort(i_messages, new Comparator<Message>() {
                @Override
                public int compare(Message i_lhs, Message i_rhs) {
                    return getProviderName(i_lhs, i_providers).compareToIgnoreCase(getProviderName(i_rhs, i_providers));
                }
            });
        }
    }

    /**
     * Returns every merged message keyed by the cursor's _id in first-seen order, plus the
     * providers gathered for provider-name sorting; the provider map stays empty for any other
     * sort term.
     */
    private synchronized QueryResult queryMessages(IMessagesQueryParameters data) {
        Map<Integer, Message> messages = new LinkedHashMap<>();
        QueryResult queryResult = new QueryResult();
        Map<String, Provider> providers = new LinkedHashMap<>();
        // Ids of messages that have at least one open to-do row.
        Set<Integer> openMessageIds = new HashSet<>();
        // parse the passed parameters and create query
        MessageQueryBuilder queryBuilder = new MessageQueryBuilder(data);
        String query;
        query = queryBuilder.toSql();
        LoggingUtil.debug(TAG, " .getMessagesResult() execute query " + query);

        openDatabase();
        Cursor cursor = null;
        try {

            cursor = database.rawQuery(query, null);
            LoggingUtil.debug(TAG, ".getMessagesResult() query result nr items:" + String.valueOf(cursor.getCount()));
            // An empty result skips encrypting the hints and returns both maps empty.
            if (cursor.getCount() > 0) {

                // Encrypted flag values are checked by comparing the stored text with the
                // encrypted form of "false" and "true", computed once per query instead of
                // decrypting each row. A match therefore needs the stored value to be exactly that
                // encrypted text.
                String encryptedKeyHint_false = CryptoManager.getInstance().encryptStringWithSigningKey(String.valueOf(Boolean.FALSE));
                String encryptedKeyHint_true = CryptoManager.getInstance().encryptStringWithSigningKey(String.valueOf(Boolean.TRUE));

                cursor.moveToFirst();

                do {

                    // Several rows can carry the same _id, each with at most one attachment ID and
                    // one additional info ID, and either ID may be null.
                    int messageIndex = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));

                    Integer attachmentIndex = readNullableInt(cursor, AttachmentColumns.idColumn);
                    Integer additionalInfoIndex = readNullableInt(cursor, AdditionalInfoColumns.idColumn);

                    String key;
                    String value;

                    // Both flags start false on every row, so only a follow-on to-do row can set
                    // them; any other row counts as having no open to-do for the filter below.
                    boolean hasOpenTodos = false;
                    boolean hasTodos = false;

                    Message message = messages.get(messageIndex);
                    // is this an additional info?
                    if (additionalInfoIndex != null) {
                        int encrypted = readNullableInt(cursor, AdditionalInfoColumns.encryptedColumn);
                        // that's our new todo flag
                        key = cursor.getString(cursor.getColumnIndexOrThrow(AdditionalInfoColumns.keyColumn));
                        value = cursor.getString(cursor.getColumnIndexOrThrow(AdditionalInfoValueColumns.valueColumn));
                        // The marker is matched anywhere in the key regardless of case. An
                        // unencrypted value of "false" in any case means the to-do is still open,
                        // so "FALSE" gives hasOpenTodos true and "true" gives false.
                        if (key.toUpperCase().contains("BP_FOLLOW_ON_COMPLETED_")) {
                            // memory friendly... the value is known and hasOpenTodos can be calculated here...
                            if (encrypted != 0) {
                                hasOpenTodos = encryptedKeyHint_false.equals(value);
                            } else {
                                hasOpenTodos = value.equalsIgnoreCase(String.valueOf(Boolean.FALSE));
                            }
                            // When an earlier row already created the message, the to-do flags are
                            // updated on it here, even if this row is then rejected by the filter.
                            if (message != null) {
                                message.setHasOpenToDos(hasOpenTodos);
                                message.setHasToDos(true);
                            }
                            hasTodos = true;
                            if (hasOpenTodos) {
                                // Recorded before the filter runs, so the final removal can drop
                                // messages whose open to-do row was filtered out while another of
                                // their rows passed.
                                openMessageIds.add(messageIndex);
                            }
                        }
                    }
                    // filter for hasOpenTodos
                    if (data == null
                            || data.getHasOpenToDos() == null
                            || hasOpenTodos == data.getHasOpenToDos().booleanValue()) {
                        // new entry?
                        if (message == null) {
                            // The first accepted row for this _id builds the Message from the
                            // row's message columns and stores it with this row's flags; later
                            // rows only add attachments and infos.
                            message = MessageRepository.getInstance().getMapper().read(cursor);
                            message.setHasOpenToDos(hasOpenTodos);
                            message.setHasToDos(hasTodos);
                            messages.put(messageIndex, message);

                            // Providers are looked up only when sorting by provider name, and only
                            // once per provider ID. A null lookup result is stored too and later
                            // reads as an empty name.
                            if ((data != null && data.getSortTerm() == SortTerm.ProviderName)
                                    && !providers.containsKey(message.getProviderID())) {
                                providers.put(message.getProviderID(), ProviderRepository.getRepository().findByProviderId(message.getProviderID()));
                            }
                        }

                        if (attachmentIndex != null) {
                            // Attachments are keyed by their ID, so an attachment repeated on
                            // several rows is mapped only once.
                            Attachment attachment = message.getAttachmentTableMap().get(attachmentIndex);
                            if (attachment == null) {
                                AttachmentRowMapper attachmentRowMapper = new AttachmentRowMapper();
                                attachment = attachmentRowMapper.toAttachment(cursor, AttachmentColumns.prefix);
                                attachment.setMessageID(message.getId());
                                message.getAttachmentTableMap().put(attachmentIndex, attachment);
                            }
                        }

                        if (additionalInfoIndex != null) {
                            // Additional infos are de-duplicated by ID in the same way, and each
                            // one gets exactly one value: the one on the row that created it.
                            AdditionalInfo ai = (AdditionalInfo) message.getAdditionalInfoMap().get(additionalInfoIndex);
                            if (ai == null) {
                                AdditionalInfoMapper additionalInfoMapper = new AdditionalInfoMapper();
                                ai = additionalInfoMapper.fromCursorWithPrefix(cursor, AdditionalInfoColumns.prefix);
                                ai.setId(additionalInfoIndex);
                                ish.de.ibm.com.bluepostboxsdk.database.additionalinfovalue.AdditionalInfoMapper additionalInfoValueMapper = new ish.de.ibm.com.bluepostboxsdk.database.additionalinfovalue.AdditionalInfoMapper(false, false);
                                AdditionalInfoValue aiValue = additionalInfoValueMapper.fromCursorWithPrefix(cursor, AdditionalInfoValueColumns.prefix);
                                aiValue.setAdditionalInfoID(additionalInfoIndex);
                                ai.setValues(Collections.singletonList(aiValue));

                                // Fast-forward is recognized when a configured, non-empty key
                                // occurs in the info key ignoring case. The value is then checked
                                // against "true" (plain, in any case) or its encrypted form, and
                                // the last matching info decides the flag.
                                if (!StrUtils.isNullOrEmpty(BpbConfig.getFastForwardKeyRecognitionKey())
                                        && ai.getKey().toUpperCase().contains(BpbConfig.getFastForwardKeyRecognitionKey().toUpperCase())) {
                                    boolean isFastForward;
                                    if (ai.isEncrypted()) {
                                        isFastForward = encryptedKeyHint_true.equals(aiValue.getValue());
                                    } else {
                                        isFastForward = aiValue.getValue().equalsIgnoreCase(String.valueOf(Boolean.TRUE));
                                    }
                                    message.setHasFastForward(isFastForward);
                                }

                                // only unencrypted infos with a view selector are kept on the message
                                if (!ai.isEncrypted() &&
                                        ai.getViewSelector() != ViewSelector.NULL.getValue()) {
                                    // Infos left out here have still set the fast-forward flag
                                    // above. Because they are not cached, a later row with the
                                    // same ID parses them again.
                                    message.getAdditionalInfoMap().put(additionalInfoIndex, ai);
                                }
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }

        } finally {
            // Closing in finally releases the cursor even when a mapper or a column lookup throws.
            if (cursor != null) cursor.close();
        }

        // A filter of false keeps rows without an open to-do, so a message can pass on an
        // attachment row while its open to-do row fails. For example, message 7 with an attachment
        // row and a to-do row valued "false" is added by the first row and put into openMessageIds
        // by the second, and is removed here. Removing through keySet() changes the map itself.
        if (data != null && data.getHasOpenToDos() != null && !data.getHasOpenToDos().booleanValue()) {
            messages.keySet().removeAll(openMessageIds);
        }
        queryResult.setMessages(messages);
        queryResult.setProviders(providers);
        return queryResult;
    }

    /**
     * Returns the merged messages as a list in cursor order, or sorted by provider display name
     * when that sort term is set.
     */
    public synchronized List<Message> getMessages(MessagesQueryParameters i_queryParameters) {
        // parse the passed parameters and create query
        QueryResult result = queryMessages(i_queryParameters);
        if (result == null) {
            return null;
        }

        Map<Integer, Message> messages = result.getMessages();
        Map<String, Provider> providers = result.getProviders();
        List<Message> messageList = new ArrayList<>(messages.values());
        // only if specified
        if ((i_queryParameters != null
                && i_queryParameters.getSortTerm() == SortTerm.ProviderName)) {
            // sort by provide
            sortByProviderName(messageList, providers);
        }
        return messageList;
    }

    /**
     * Gives the same messages as getMessages but as a map. With provider-name sorting, the map is
     * rebuilt as a LinkedHashMap keyed by getId(), so iteration follows the sorted order; an empty
     * result returns the original map unchanged.
     */
    public synchronized Map<Integer, Message> getMessagesById(IMessagesQueryParameters data) {
        QueryResult result = queryMessages(data);
        if (result == null) {
            return null;
        }
        Map<Integer, Message> resultMap = result.getMessages();

        // sort only if specified
        if ((data != null && data.getSortTerm() == SortTerm.ProviderName)) {
            // sort by provide
            Map<String, Provider> providers = result.getProviders();
            List<Message> sortedMessages = new ArrayList<>(resultMap.values());
            if (!sortedMessages.isEmpty()) {
                sortByProviderName(sortedMessages, providers);

                resultMap = new LinkedHashMap<Integer, Message>();
                for (Message message : sortedMessages) {
                    resultMap.put(message.getId(), message);
                }
            }
        }
        return resultMap;
    }

    /**
     * Counts distinct MsgRowID values from the follow-on query. Unlike queryMessages, any row with
     * a non-null colAdditionalInfoId is read as a to-do row without checking its key, and rows are
     * only counted, never mapped to messages.
     */
    public synchronized int getMessagesCount(MessagesQueryParameters i_queryParameters) {
        FollowOnMessagesQuery queryBuilder = new FollowOnMessagesQuery(i_queryParameters);
        String query = queryBuilder.toSql();
        // This is a set, so a message spread over several rows counts once.
        Set<Integer> result = new HashSet<>();
        // Ids of messages that have at least one open to-do row.
        Set<Integer> openMessageIds = new HashSet<>();
        openDatabase();

        Cursor cursor = null;
        try {
            LoggingUtil.debug(TAG, " .getMessages() execute query " + query);
            cursor = database.rawQuery(query, null);
            // A null or empty cursor leaves the set empty, giving a count of 0.
            if (cursor != null && cursor.getCount() > 0) {
                String hintEncrypted = CryptoManager.getInstance().encryptStringWithSigningKey(String.valueOf(Boolean.FALSE));
                cursor.moveToFirst();
                do {
                    Integer additionalInfoIndex = readNullableInt(cursor, "colAdditionalInfoId");
                    boolean hasOpenTodos = false;

                    if (additionalInfoIndex != null) {
                        int encrypted = readNullableInt(cursor, "encrypted");
                        String value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
                        if (encrypted != 0) {
                            hasOpenTodos = hintEncrypted.equals(value);
                        } else {
                            hasOpenTodos = value.equalsIgnoreCase(String.valueOf(Boolean.FALSE));
                        }
                        if (hasOpenTodos) {
                            openMessageIds.add(cursor.getInt(cursor.getColumnIndexOrThrow("MsgRowID")));
                        }
                    }

                    // filter for openTodos and hasOpenTodos:
                    if (i_queryParameters == null
                            || i_queryParameters.getHasOpenToDos() == null
                            || hasOpenTodos == i_queryParameters.getHasOpenToDos()) {
                        // With a filter of true, only rows holding an open to-do are counted. With
                        // false, rows pass here and messages with any open to-do row are
                        // subtracted afterwards: rows (5, no info) and (5, "false") add 5, then
                        // remove it, giving 0.
                        result.add(cursor.getInt(cursor.getColumnIndexOrThrow("MsgRowID")));
                    }
                } while (cursor.moveToNext());
            }

        } finally {
            if (cursor != null) cursor.close();
        }
        if (i_queryParameters != null && i_queryParameters.getHasOpenToDos() != null && !i_queryParameters.getHasOpenToDos()) {
            result.removeAll(openMessageIds);
        }
        LoggingUtil.debug(TAG, ".getMessagesCount() query result nr items:" + String.valueOf(result.size()));
        return result.size();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected String getTableName() {
        // Table name this controller reports to DatabaseController.
        return "Message";
    }

    /**
     * Holds the two maps that queryMessages returns. The constructor starts both empty, and the
     * setters replace the references rather than copying the maps.
     */
    private class QueryResult {
        private Map<Integer, Message> messages;
        private Map<String, Provider> providers;

        public QueryResult() {
            messages = new LinkedHashMap<>();
            providers = new LinkedHashMap<>();
        }

        public Map<Integer, Message> getMessages() {
            return messages;
        }

        public void setMessages(Map<Integer, Message> i_messages) {
            this.messages = i_messages;
        }

        public Map<String, Provider> getProviders() {
            return providers;
        }

        public void setProviders(Map<String, Provider> i_providers) {
            this.providers = i_providers;
        }
    }
}
