/*
 * Single shared data-access object for the UnpublishedMessages table, reading and writing rows
 * through UnprocessedMessageMapper.
 */
package ish.de.ibm.com.bluepostboxsdk.database.unpublishedmessages;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.GenericDao;
import ish.de.ibm.com.bluepostboxsdk.database.unpublishedmessages.query.TopicAndMessageIdSelection;
import ish.de.ibm.com.bluepostboxsdk.database.unpublishedmessages.query.UnpublishedTopicSelection;
import ish.de.ibm.com.bluepostboxsdk.network.bo.UnpublishedMessage;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;

public class UnprocessedMessageDao extends GenericDao<UnpublishedMessage> {
    /**
     * The instance is created when getInstance first loads DaoHolder.
     */
    private static class DaoHolder {
        private static final UnprocessedMessageDao INSTANCE = new UnprocessedMessageDao();
    }

    private UnprocessedMessageDao() {
        super(new UnprocessedMessageMapper());
    }

    public static UnprocessedMessageDao getInstance() {
        return DaoHolder.INSTANCE;
    }


    /**
     * Looks up rows by the topic's name and hands back queryFirst's result, so with several
     * matches only one of them is returned.
     */
    public UnpublishedMessage findByTopic(final Topic keyTopic) {
        return queryFirst(new UnpublishedTopicSelection(keyTopic));
    }

    /**
     * Counts rows whose topic and message both match exactly; any count above zero means the pair
     * is already stored.
     */
    public boolean exists(final String topic, final String message) {
        final long count = countRows(new TopicAndMessageIdSelection(topic, message));
        return count > 0;
    }

    @Override
    protected String getTableName() {
        return "UnpublishedMessages";
    }
}
