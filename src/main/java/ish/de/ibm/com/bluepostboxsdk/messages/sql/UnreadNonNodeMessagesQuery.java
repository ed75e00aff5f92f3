/*
 * Matches the given id against the message's root when contextRootType is 3, or against its own
 * context when contextType is 3. SentNodesQuery uses the same filter for its message join, there
 * with node ids.
 */
package ish.de.ibm.com.bluepostboxsdk.messages.sql;

import ish.de.ibm.com.bluepostboxsdk.database2.MessageContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

/**
 * Select all unread photo messages under the given context, except those with context type 4
 */
public class UnreadNonNodeMessagesQuery implements MessageContract, SqlStatement{

    private String contextId;

    // @formatter:off
    public UnreadNonNodeMessagesQuery(final String contextId) {
        this.contextId = contextId;
    }

    @Override
    public String toSql() {
        // A value like c'1 is escaped to c''1 before it is placed in both quoted literals.
        String escapedContextId = SqlLiterals.escape(contextId);
        // The final contextType != 4 can only narrow the root branch, because rows matched by the
        // context branch already have contextType 3.
        String query =

                " SELECT * FROM " + "Message" + " WHERE (("

                        + "contextRootID" + "=" + "'" + escapedContextId + "'" + " AND "
                        + "contextRootType" + "=" + 3 + ") OR ("

                        + "contextID" + "=" + "'" + escapedContextId + "'" + " AND "
                        + "contextType" + "=" + 3 + "))" + " AND "

                        + "(" + "viewSelector" + " & " + ViewSelector.PHOTO.getValue() + ") = " + ViewSelector.PHOTO.getValue() + " AND "

                        + "isRead" + "=" + 0 + " AND "

                        + "contextType" + "!=" + 4;
        return query;
    }
}
