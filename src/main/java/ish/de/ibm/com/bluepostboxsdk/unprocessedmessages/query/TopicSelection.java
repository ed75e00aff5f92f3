/*
 * Builds a SELECT of all columns of UnprocessedMessages rows whose topic equals the given string
 * exactly, with any quotes in it doubled by escape, so the topic a'b is matched as 'a''b'.
 */
package ish.de.ibm.com.bluepostboxsdk.unprocessedmessages.query;

import ish.de.ibm.com.bluepostboxsdk.database2.UnprocessedMessagesContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class TopicSelection implements UnprocessedMessagesContract, SqlStatement {

    private String topic;

    public TopicSelection(final String topic) {
        this.topic = topic;
    }

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String escape(final String value) {
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public String toSql() {
        return StrUtils.getString(" SELECT * FROM ", "UnprocessedMessages", " WHERE ", "topic", "=", "'", escape(topic), "'");
    }
}
