/*
 * Matches rows by correlationID like CorrelationIdClause, but writes no spaces around the equals
 * sign.
 */
package ish.de.ibm.com.bluepostboxsdk.db.pendingupload.queries;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public final class CorrelationIdCondition implements SqlStatement {

    private String correlationId;

    public CorrelationIdCondition(String correlationId) {
        this.correlationId = correlationId;
    }

    /**
     * For id x'y the text is correlationID='x''y'. The fragment has no WHERE keyword, so the
     * caller adds it.
     */
    @Override
    public String toSql() {
        // quotes are doubled so the id stays a single SQL literal
        return StrUtils.getString("correlationID", "='",
                correlationId == null ? null : correlationId.replace("'", "''"), "'");
    }
}
