/*
 * Builds a SELECT of all columns of UnprocessedMessages rows matching both topic and message
 * exactly; this table differs from the UnpublishedMessages table used by the similarly named
 * selections.
 */
package ish.de.ibm.com.bluepostboxsdk.unprocessedmessages.query;

import ish.de.ibm.com.bluepostboxsdk.database2.UnprocessedMessagesContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class TopicAndMessageSelection implements UnprocessedMessagesContract, SqlStatement {

    private String topic;
    private String message;

    public TopicAndMessageSelection(final String topic, final String message) {
        this.topic = topic;
        this.message = message;
    }

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String escape(final String value) {
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public String toSql() {
        // Each value is escaped and then wrapped in single quotes, so the topic a'b becomes
        // 'a''b'.
        return StrUtils.getString(" SELECT * FROM ", "UnprocessedMessages", " WHERE ", "topic", "=", "'", escape(topic), "'", " AND ", "message", "=", "'", escape(message), "'");
    }
}
