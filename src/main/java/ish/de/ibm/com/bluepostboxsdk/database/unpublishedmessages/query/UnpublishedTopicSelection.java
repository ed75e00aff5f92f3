/*
 * Builds a SELECT of every column of the UnpublishedMessages rows whose topic column equals the
 * name of the given Topic.
 */
package ish.de.ibm.com.bluepostboxsdk.database.unpublishedmessages.query;

import ish.de.ibm.com.bluepostboxsdk.database2.UnpublishedMessagesContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class UnpublishedTopicSelection implements UnpublishedMessagesContract, SqlStatement {

    private Topic topic;

    public UnpublishedTopicSelection(final Topic topic) {
        this.topic = topic;
    }

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String escape(final String value) {
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public String toSql() {
        // The Topic must be non-null, as getName is called on it; only its name is escaped before
        // being quoted.
        return StrUtils.getString(" SELECT * FROM ", "UnpublishedMessages", " WHERE ", "topic", "='", escape(topic.getName()), "'");
    }
}
