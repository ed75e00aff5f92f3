/*
 * Builds a full SELECT for History rows matching both a correlation id and a step, which serves as
 * the duplicate check before inserts.
 */
package ish.de.ibm.com.bluepostboxsdk.database.history.query;

import ish.de.ibm.com.bluepostboxsdk.database2.HistoryContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public final class HistoryByCorrelationAndStepQuery implements HistoryContract, SqlStatement {


    private String correlationId;
    private String step;

    public HistoryByCorrelationAndStepQuery(String correlationId, String step) {
        this.correlationId = correlationId;
        this.step = step;
    }

    @Override
    public String toSql() {
        // For correlation c1 and step Done the result is SELECT * FROM History WHERE
        // corelationID='c1' AND step='Done'.
        return StrUtils.getString("SELECT * FROM ", "History", " WHERE ",
                "corelationID", "='", escape(correlationId), "'", " AND ",
                "step", "='", escape(step), "'");
    }

    // doubles single quotes so the value stays inside its SQL string literal
    private static String escape(String value) {
        // For example, a'b becomes a''b.
        return value == null ? null : value.replace("'", "''");
    }
}
