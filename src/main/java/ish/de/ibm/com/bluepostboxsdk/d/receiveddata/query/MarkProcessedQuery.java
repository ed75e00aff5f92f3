/*
 * Builds the UPDATE that flags received data as processed, chosen by correlation ID.
 */
package ish.de.ibm.com.bluepostboxsdk.d.receiveddata.query;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.database2.ReceivedDataContract;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public final class MarkProcessedQuery implements ReceivedDataContract, SqlStatement {

    private String correlationId;

    public MarkProcessedQuery(String correlationID) {
        correlationId = correlationID;
    }

    @Override
    public String toSql() {
        // Double single quotes so the value stays inside the SQL string literal
        String escapedCorrelationId = correlationId == null ? null : correlationId.replace("'", "''");
        // Every row sharing the correlation ID gets isProcessed=1, not just one; with no match
        // nothing changes, and marking twice leaves the value at 1.
        return StrUtils.getString("UPDATE ", "ReceivedData", " SET ", "isProcessed", "=1", " WHERE ", "correlationID",
                "='", escapedCorrelationId, "'");
    }
}
