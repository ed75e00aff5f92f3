/*
 * Builds a SELECT for every History row with one correlation id, newest first.
 */
package ish.de.ibm.com.bluepostboxsdk.database.history.query;

import ish.de.ibm.com.bluepostboxsdk.database2.HistoryContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public final class HistoryByCorrelationQuery implements HistoryContract, SqlStatement {
    private String correlationId;

    public HistoryByCorrelationQuery(String correlationId) {
        this.correlationId = correlationId;
    }

    @Override
    public String toSql() {
        // For c1 the result is SELECT * FROM History WHERE corelationID='c1' ORDER BY _id DESC, so
        // the row with the highest _id comes first.
        return StrUtils.getString("SELECT * FROM ", "History", " WHERE ",
                "corelationID", "='", escape(correlationId), "'", " ORDER BY ",
                "_id",  " DESC");
    }

    // doubles single quotes so the value stays inside its SQL string literal
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
