/*
 * Gives one shared access point to the UnprocessedMessages table. Id, topic and topic-plus-message
 * lookups are wrapped in selection objects and run through the inherited GenericDao query and
 * delete calls, while UnprocessedMessageMapper converts between rows and UnprocessedMessage
 * objects.
 */
package ish.de.ibm.com.bluepostboxsdk.database.unprocessedmessages;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.GenericDao;
import ish.de.ibm.com.bluepostboxsdk.unprocessedmessages.query.IdSelection;
import ish.de.ibm.com.bluepostboxsdk.unprocessedmessages.query.TopicAndMessageSelection;
import ish.de.ibm.com.bluepostboxsdk.unprocessedmessages.query.TopicSelection;
import ish.de.ibm.com.bluepostboxsdk.network.bo.UnprocessedMessage;

import java.util.List;

public class UnprocessedMessageDao extends GenericDao<UnprocessedMessage> {

    private UnprocessedMessageDao() {
        super(new UnprocessedMessageMapper());
    }

    /**
     * The instance is created lazily on the first call, through the holder class, whose static
     * initialisation the JVM runs only once.
     */
    public static UnprocessedMessageDao getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Passes on the int returned by deleteWhere for the id condition.
     */
    public int deleteById(long messageId) {
        return deleteWhere(new IdSelection(messageId));
    }

    /**
     * Returns -1 when no row matches, so callers must treat -1 as not found rather than as an id.
     */
    public long findIdByTopicAndMessage(String topic, String message) {
        UnprocessedMessage um = queryFirst(new TopicAndMessageSelection(topic, message));
        return (um != null) ? um.getId() : -1;
    }

    public List<UnprocessedMessage> findByTopic(String topic) {
        return queryList(new TopicSelection(topic));
    }

    @Override
    protected String getTableName() {
        return "UnprocessedMessages";
    }

    private static class InstanceHolder {
        private static final UnprocessedMessageDao INSTANCE = new UnprocessedMessageDao();
    }
}
