/*
 * Produces a SELECT of Message rows matching a provider id, a message id and a client id together,
 * with each value escaped through DBUtils before it enters the text. toSql depends only on the
 * three constructor fields.
 */
package ish.de.ibm.com.bluepostboxsdk.messages.sql;

import ish.de.ibm.com.bluepostboxsdk.database2.MessageContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.DBUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

/**
 * This query allows to request a single message by its
 * <b>{@code MessageID}, {@code ProviderID}, {@code clientID}</b> tuple
 */
public class MessageByClientQuery implements MessageContract, SqlStatement {

    private String providerId, messageId, clientId;

    /**
     * The argument order is provider, then message, then client; all three are strings, so
     * swapping the first two still compiles but filters the wrong columns.
     */
    public MessageByClientQuery(String providerId, String messageId, String clientId) {
        this.providerId = providerId;
        this.messageId = messageId;
        this.clientId = clientId;
    }

    @Override
    public String toSql() {
        return StrUtils.getString(
                "SELECT * FROM ", "Message",
                " WHERE ", "providerID",
                "=", DBUtils.sqlEscapeString(providerId),
                " AND ", "messageID",
                "=", DBUtils.sqlEscapeString(messageId),
                " AND ", "clientID",
                "=", DBUtils.sqlEscapeString(clientId));
    }


}
