/*
 * Produces the SQL for the messages of one context whose viewSelector contains all bits of the
 * given selector, optionally also bound to a context root, sorted by sentDate descending. toSql
 * reads only the fields set in the constructor and appends clauses to one StringBuilder in a fixed
 * order: the base filter, then the optional root filter, then ORDER BY.
 */
package ish.de.ibm.com.bluepostboxsdk.messages.sql;

import ish.de.ibm.com.bluepostboxsdk.database2.MessageContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.DBUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

public class ContextMessagesBySelectorQuery implements MessageContract, SqlStatement {
    private int contextType, contextRootType;
    private String contextId, contextRootId;
    private ViewSelector viewSelector;

    /**
     * contextRootId is used only when contextRootType is positive, and viewSelector must be
     * non-null because toSql calls getValue on it.
     */
    public ContextMessagesBySelectorQuery(int contextType, String contextId, int contextRootType, String contextRootId,
                                 ViewSelector viewSelector) {
        super();
        this.contextType = contextType;
        this.contextId = contextId;
        this.contextRootType = contextRootType;
        this.contextRootId = contextRootId;
        this.viewSelector = viewSelector;
    }

    @Override
    public String toSql() {

        StringBuilder builder = new StringBuilder();

        // The bitwise test "(viewSelector & v) = v" matches rows whose selector has every bit of v
        // set, so a row carrying extra bits still matches.
        builder.append("SELECT * FROM ")
                .append("Message")
                .append(" WHERE ")
                .append("contextType")
                .append("=")
                .append(contextType)
                .append(" AND ")
                .append("contextID")
                .append("=")
                .append(DBUtils.sqlEscapeString(contextId))
                .append(" AND (")
                .append("viewSelector")
                .append(" & ")
                .append(viewSelector.getValue())
                .append(") = ")
                .append(viewSelector.getValue());

        // A contextRootType of zero or below skips the root filter entirely, and contextRootId is
        // then ignored.
        if (contextRootType > 0) {
            builder.append(" AND ")
                    .append("contextRootType")
                    .append("=")
                    .append(contextRootType)
                    .append(" AND ")
                    .append("contextRootID")
                    .append("=")
                    .append(DBUtils.sqlEscapeString(contextRootId));
        }

        // ORDER BY must follow every WHERE condition, so this step stays last.
        builder.append(" ORDER BY ")
               .append("sentDate")
               .append(" DESC ");

        return builder.toString();
    }
}
