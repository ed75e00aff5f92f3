/*
 * Builds a query for unread photo messages in two groups. The first group is messages under root
 * rootId with root type 3 whose context is contextId with type 5, an id in contextIds with type 6,
 * or an id in nodeIds with type 1. The second group is messages whose own context is rootId with
 * type 3.
 */
package ish.de.ibm.com.bluepostboxsdk.messages.sql;

import ish.de.ibm.com.bluepostboxsdk.database2.MessageContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

import java.util.List;

/**
 * Query to find all unread messages under a certain context.
 * These messages must contain photos (based on the view selector)
 */
public class UnreadContextMessagesQuery implements MessageContract, SqlStatement {

    private String contextId;
    private List<String> contextIds;
    private List<String> nodeIds;
    private String rootId;
    // @formatter:off
    public UnreadContextMessagesQuery(final String rootId, final String contextId, final List<String> contextIds, final List<String> nodeIds) {
        this.rootId = rootId;
        this.contextId = contextId;
        this.contextIds = contextIds;
        this.nodeIds = nodeIds;
    }

    @Override
    public String toSql() {
        // Only the two single ids are escaped; the list values reach the IN clauses through
        // StrUtils.getQuotedCSVFromValues.
        String escapedContextId = SqlLiterals.escape(contextId);
        String escapedRootId = SqlLiterals.escape(rootId);
        // The isRead and photo checks sit after the closing parenthesis of the OR, so both groups
        // must pass them. rootId is used twice: once as contextRootID and once as contextID.
        String query = " SELECT * FROM " + "Message" + " WHERE (((" +
                                "(" + "contextID" + "=" + "'" + escapedContextId + "'" + " AND " + "contextType" + "=" + 5 + ") OR " +
                                "(" + "contextID" + " IN (" + StrUtils.getQuotedCSVFromValues(contextIds) + ")" + " AND " + "contextType" + "=" + 6 + ") OR " +
                                "(" + "contextID" + " IN (" + StrUtils.getQuotedCSVFromValues(nodeIds) + ")" + " AND " + "contextType" + "=" + 1 + ")) AND " +
                                "contextRootType" + "=" + 3 + " AND " +
                                "contextRootID" + "=" + "'" + escapedRootId + "'" + ") OR " +
                                "(" + "contextType" + "=" + 3 + " AND " +
                                "contextID" + "=" + "'" + escapedRootId + "'))" + " AND " +
                            "isRead" + "=0 " + " AND " +
                                "(" + "viewSelector" + " & " + ViewSelector.PHOTO.getValue() + ")=" + ViewSelector.PHOTO.getValue();
        return query;
    }
}
