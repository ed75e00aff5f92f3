/*
 * Produces a SELECT of Message rows matching both a provider id and a message id, escaping both
 * through DBUtils. It adds no clientID condition, so rows for every client match.
 */
package ish.de.ibm.com.bluepostboxsdk.messages.sql;

import ish.de.ibm.com.bluepostboxsdk.database2.MessageContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.DBUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

/**
 * This query allows to request a single message by its
 * <b>{@code MessageID}, {@code ProviderID}</b> pair
 */
public class MessageByProviderQuery implements MessageContract, SqlStatement {

    private String providerId, messageId;

    /**
     * The provider id comes first and the message id second; both are strings, so swapping them
     * compiles but filters the wrong columns.
     */
    public MessageByProviderQuery(String providerId, String messageId) {
        this.providerId = providerId;
        this.messageId = messageId;
    }

    @Override
    public String toSql() {
        return StrUtils.getString(
                "SELECT * FROM ", "Message",
                " WHERE ", "providerID",
                "=", DBUtils.sqlEscapeString(providerId),
                " AND ", "messageID",
                "=", DBUtils.sqlEscapeString(messageId));
    }


}
