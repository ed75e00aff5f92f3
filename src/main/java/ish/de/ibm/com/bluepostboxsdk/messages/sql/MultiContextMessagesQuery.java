/*
 * Builds a query for photo messages under one context root of type 3, newest first. The message's
 * own context must be either the given context id with type 6, or any id in the list with type 1.
 */
package ish.de.ibm.com.bluepostboxsdk.messages.sql;

import ish.de.ibm.com.bluepostboxsdk.database2.MessageContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

import java.util.List;

public class MultiContextMessagesQuery implements MessageContract, SqlStatement{
    private String contextId;

    private List<String> contextIds;

    private String contextRootId;

    public MultiContextMessagesQuery(final String contextId, final String contextRootId,
            final List<String> contextIds) {
        this.contextId = contextId;
        this.contextIds = contextIds;
        this.contextRootId = contextRootId;
    }

    /**
     * The two context alternatives sit inside their own parentheses, so the root and photo
     * conditions that follow apply to both of them.
     */
    @Override
    public String toSql() {
        String escapedContextId = SqlLiterals.escape(contextId);
        // Only the two single ids are escaped here; the list values reach the IN (...) clause
        // through StrUtils.getQuotedCSVFromValues.
        String escapedContextRootId = SqlLiterals.escape(contextRootId);
        // @formatter:off
        String query = "SELECT * FROM " + "Message" + " WHERE ((" + "contextType" + "="
                + 6 + " AND " + "contextID" + "='" + escapedContextId
                + "') OR (" + "contextType" + "=" + 1
                + " AND " + "contextID" + " IN (" + StrUtils.getQuotedCSVFromValues(contextIds)
                + "))) AND " + "contextRootType" + "=" + 3 + " AND "
                + "contextRootID" + "='" + escapedContextRootId + "' AND " + "(" + "viewSelector"
                + " & " + ViewSelector.PHOTO.getValue() + ")="
                + ViewSelector.PHOTO.getValue() + " ORDER BY "
                + "sentDate" + " DESC";
        // @formatter:on
        return query;
    }
}
