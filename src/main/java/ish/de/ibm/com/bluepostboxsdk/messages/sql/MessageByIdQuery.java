package ish.de.ibm.com.bluepostboxsdk.messages.sql;

import ish.de.ibm.com.bluepostboxsdk.database2.MessageContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.DBUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

/**
 * This query allows to request a single message by its ID
 */
public class MessageByIdQuery implements MessageContract, SqlStatement {

    /**
     * Passed through sqlEscapeString, which supplies the literal's quoting, so no quotes are
     * written around it in toSql.
     */
    private String messageId;

    /**
     * @param messageId the message to be looked for
     */
    public MessageByIdQuery(String messageId) {
        this.messageId = messageId;
    }

    @Override
    public String toSql() {
        return StrUtils.getString(
           "SELECT * FROM ", "Message",
           " WHERE ", "messageID",
           "=", DBUtils.sqlEscapeString(messageId));
    }
}
