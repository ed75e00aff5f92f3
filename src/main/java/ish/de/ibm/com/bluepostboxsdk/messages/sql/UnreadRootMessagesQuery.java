/*
 * Uses the same context filter as ContextMessagesQuery, adding an unread condition and leaving out
 * any ordering.
 */
package ish.de.ibm.com.bluepostboxsdk.messages.sql;

import ish.de.ibm.com.bluepostboxsdk.database2.MessageContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

/**
 * Unread photo messages whose context or context root is the given context (context type 2 or 5).
 */
public class UnreadRootMessagesQuery implements MessageContract, SqlStatement{

    private String contextId;
    // @formatter:off
    public UnreadRootMessagesQuery(final String contextId) {
        this.contextId = contextId;
    }

    @Override
    public String toSql() {
        // The one escaped id is used twice, so an id like x'y appears as x''y in both literals.
        String escapedContextId = SqlLiterals.escape(contextId);
        // Rows match in two groups: their own context equals the id with type 2 or 5, or their
        // root equals the id with root type 2 or 5. The outer parentheses make isRead = 0 and the
        // photo bit apply to both groups.
        String query = "SELECT * FROM " + "Message" + " WHERE ((("+
                                //context and contextRoot type can either be 2 or 5
                                "contextType" + " = " + 2 + " OR " + "contextType" + " = " + 5 + ")" + " AND " +
                                "contextID" + " ='" + escapedContextId + "' )" + " OR ((" +
                                "contextRootType" + " = " + 2 + " OR " + "contextRootType" + " = " + 5 + ")" + " AND " +
                                "contextRootID" + " ='" + escapedContextId + "'" +
                       "))" + " AND " +
                        "isRead" + "=" + 0 + " AND " +
                        "(" + "viewSelector" + " & " + ViewSelector.PHOTO.getValue() +
                        ") = " + ViewSelector.PHOTO.getValue();
        return query;
    }
}
