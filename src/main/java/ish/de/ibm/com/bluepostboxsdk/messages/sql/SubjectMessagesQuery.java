/*
 * Builds a query for photo messages with context type 4 under a context root of type 3. The stored
 * subject must equal the signing-key encryption of N/A.
 */
package ish.de.ibm.com.bluepostboxsdk.messages.sql;

import ish.de.ibm.com.bluepostboxsdk.database2.MessageContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

public class SubjectMessagesQuery implements MessageContract, SqlStatement{
    private String contextRootId;

    public SubjectMessagesQuery(final String contextRootId) {
        this.contextRootId = contextRootId;
    }

    /**
     * CryptoManager is asked on each toSql call, so the encrypted literal is recomputed every time
     * the SQL is built rather than held in a field.
     */
    @Override
    public String toSql() {
        // The subject is compared as ciphertext. Rows match only if encryptStringWithSigningKey
        // gives the same output for "N/A" that was stored.
        String encryptedNA = CryptoManager.getInstance().encryptStringWithSigningKey("N/A");
        // Only the root id is escaped; a value like r'1 becomes r''1 inside the quotes.
        String escapedContextRootId = SqlLiterals.escape(contextRootId);
        // @formatter:off
        String query =
                StrUtils.getString("SELECT * FROM ", "Message", " WHERE ",
                        "contextType", "=", 4, " AND ",
                        "contextRootID", "='", escapedContextRootId, "'", " AND ",
                        "contextRootType", "=", 3,
                        " AND ",
                        "subject", "=", "'", encryptedNA, "'", " AND ",
                        "(", "viewSelector", "&", ViewSelector.PHOTO.getValue(), ")=",
                        ViewSelector.PHOTO.getValue());
        // @formatter:on
        return query;
    }
}
