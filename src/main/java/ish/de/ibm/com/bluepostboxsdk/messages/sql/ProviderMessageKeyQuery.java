/*
 * Produces only a condition body, with no SELECT or WHERE keyword, that matches one message by
 * providerID, messageID and clientID, each quote-escaped.
 */
package ish.de.ibm.com.bluepostboxsdk.messages.sql;

import ish.de.ibm.com.bluepostboxsdk.database2.MessageContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class ProviderMessageKeyQuery implements MessageContract, SqlStatement {

    private String providerId;

    private String messageId;

    private String clientId;


    public ProviderMessageKeyQuery(final String providerId, final String messageId,
            final String clientId) {
        this.providerId = providerId;
        this.messageId = messageId;
        this.clientId = clientId;
    }

    @Override
    public String toSql() {

        // Escaping matters for every value here: a messageID of m'1 becomes m''1 before it is
        // placed between the quotes.
        String query = StrUtils.getString(
                "providerID", "=", "'", SqlLiterals.escape(this.providerId), "'", " AND ",
                "messageID", "=", "'", SqlLiterals.escape(this.messageId), "'", " AND ",
                "clientID", "=", "'", SqlLiterals.escape(this.clientId), "'");

        return query;
    }
}
