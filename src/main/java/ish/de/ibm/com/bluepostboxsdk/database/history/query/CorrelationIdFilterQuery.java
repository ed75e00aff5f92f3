/*
 * Builds only a condition on the correlation id column, without SELECT or WHERE keywords, and
 * HistoryDao passes it to deleteWhere.
 */
package ish.de.ibm.com.bluepostboxsdk.database.history.query;

import ish.de.ibm.com.bluepostboxsdk.database2.HistoryContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public final class CorrelationIdFilterQuery implements HistoryContract, SqlStatement {
    private String correlationId;

    public CorrelationIdFilterQuery(String correlationId) {
        this.correlationId = correlationId;
    }

    @Override
    public String toSql() {
        // For correlation id abc the result is corelationID='abc'.
        return StrUtils.getString("corelationID", "='", escape(correlationId), "'");
    }

    // doubles single quotes so the value stays inside its SQL string literal
    private static String escape(String value) {
        // For example, a'b yields a''b, and null passes through as null.
        return value == null ? null : value.replace("'", "''");
    }
}
