/*
 * Narrows RecentMessagesQuery to messages whose contextID is in a given list by appending an IN
 * clause after the parent's WHERE conditions.
 */
package ish.de.ibm.com.bluepostboxsdk.messages.sql;

import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

import java.util.List;

/**
 * To obtain messages sent after a given date,
 * restricted to the given context ids
 */
public class RecentMessagesInContextsQuery extends RecentMessagesQuery {

    /**
     * Rendered into the statement as a quoted comma-separated list by
     * StrUtils.getQuotedCSVFromValues.
     */
    private List<String> contextIds;

    public RecentMessagesInContextsQuery(int contextType,
                                         List<String> contextIds,
                                         int contextRootType,
                                         String contextRootId, long sentDate,
                                         ViewSelector viewSelector) {
        super(contextType, contextRootType, contextRootId, sentDate, viewSelector);

        this.contextIds = contextIds;
    }

    @Override
    public String toSql() {

        // Appending works only because the parent statement ends with a WHERE condition and has no
        // ORDER BY or LIMIT; adding such a tail to the parent would place this AND after it.
        return StrUtils.getString(super.toSql(),
                " AND ",
                "contextID",
                " IN ",
                "(",
                StrUtils.getQuotedCSVFromValues(contextIds),
                ")"
        );
    }
}
