/*
 * Builds a complete SELECT returning the _id of UnpublishedMessages rows whose topic and message
 * both equal the given strings; UnprocessedMessageDao.exists counts its rows.
 */
package ish.de.ibm.com.bluepostboxsdk.database.unpublishedmessages.query;

import ish.de.ibm.com.bluepostboxsdk.database2.UnpublishedMessagesContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class TopicAndMessageIdSelection implements UnpublishedMessagesContract, SqlStatement {

    private String topic;
    private String message;

    public TopicAndMessageIdSelection(final String topic, final String message) {
        this.topic = topic;
        this.message = message;
    }

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String escape(final String value) {
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public String toSql() {
        // Both values are escaped and then quoted; for example the message it's appears as 'it''s'
        // in the SQL.
        return StrUtils.getString(" SELECT ", "_id", " FROM ", "UnpublishedMessages", " WHERE ", "topic", "='", escape(topic), "' AND ", "message", "='", escape(message), "'");
    }

}
