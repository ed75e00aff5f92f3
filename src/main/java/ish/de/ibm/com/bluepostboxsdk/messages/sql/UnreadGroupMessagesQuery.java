package ish.de.ibm.com.bluepostboxsdk.messages.sql;

import ish.de.ibm.com.bluepostboxsdk.database2.MessageContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

import java.util.List;

/**
 * Unread photo messages whose context is one of contextIds (type 1) under root contextRootId (root
 * type 3).
 */
public class UnreadGroupMessagesQuery implements MessageContract, SqlStatement{

    private String contextRootId;

    private List<String> contextIds;

    public UnreadGroupMessagesQuery(final String contextRootId, final List<String> contextIds) {
        this.contextRootId = contextRootId;
        this.contextIds = contextIds;
    }

    @Override
    public String toSql() {
        // Only the root id is escaped here; contextIds is quoted by
        // StrUtils.getQuotedCSVFromValues. No ORDER BY, so row order is left to SQLite.
        String escapedContextRootId = SqlLiterals.escape(contextRootId);
        String query = StrUtils.getString(
                // Get all messages from the Message table
                "SELECT * FROM ", "Message", " WHERE ",
                // contextType = 1
                "contextType", " = ", 1, " AND ",
                // Get all messages whose context ID is part of the context IDs list
                "contextID", "  IN (", StrUtils.getQuotedCSVFromValues(contextIds), " )",
                " AND ",
                // context root type must be 3 and context root ID equals the given root ID
                "contextRootType", " = ", 3, " AND ",
                "contextRootID", " ='", escapedContextRootId, "'", " AND ",
                // Only get unread messages
                "isRead", "=", 0, " AND ",
                // Get only messages who have the photo flag enabled in their view selector
                "(", "viewSelector", " & ", ViewSelector.PHOTO.getValue(), ") = ",
                ViewSelector.PHOTO.getValue());
        return query;
    }
}
