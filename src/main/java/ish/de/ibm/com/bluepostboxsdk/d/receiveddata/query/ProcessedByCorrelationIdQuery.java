/*
 * Builds the SQL that finds received data with a given correlation ID that has already been marked
 * processed.
 */
package ish.de.ibm.com.bluepostboxsdk.d.receiveddata.query;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.database2.ReceivedDataContract;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class ProcessedByCorrelationIdQuery implements ReceivedDataContract, SqlStatement {
    private String correlationId;

    public ProcessedByCorrelationIdQuery(String correlationId) {
        this.correlationId = correlationId;
    }

    @Override
    public String toSql() {
        // Double single quotes so the value stays inside the SQL string literal
        String escapedCorrelationId = correlationId == null ? null : correlationId.replace("'", "''");
        // The int 1 matches what MarkProcessedQuery writes, so rows only turn up here after being
        // marked; for x the pieces read correlationID='x' AND isProcessed=1.
        return StrUtils.getString("SELECT * FROM ", "ReceivedData", " WHERE ", "correlationID", "='",
                escapedCorrelationId, "'", " AND ", "isProcessed", "=", 1);
    }
}
