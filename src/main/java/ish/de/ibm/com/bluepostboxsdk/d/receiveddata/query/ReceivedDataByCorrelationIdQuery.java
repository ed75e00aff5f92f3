/*
 * Builds the SQL that selects every ReceivedData row with a given correlation ID, processed or
 * not.
 */
package ish.de.ibm.com.bluepostboxsdk.d.receiveddata.query;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.database2.ReceivedDataContract;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public final class ReceivedDataByCorrelationIdQuery implements ReceivedDataContract, SqlStatement {

    private String correlationId;

    public ReceivedDataByCorrelationIdQuery(String correlationId) {
        this.correlationId = correlationId;
    }

    @Override
    public String toSql() {
        // Double single quotes so the value stays inside the SQL string literal
        String escapedCorrelationId = correlationId == null ? null : correlationId.replace("'", "''");
        // No isProcessed test is added, unlike ProcessedByCorrelationIdQuery; for x the pieces
        // read SELECT * FROM ReceivedData WHERE correlationID='x'.
        return StrUtils.getString("SELECT * FROM ", "ReceivedData", " WHERE ", "correlationID", "='",
                escapedCorrelationId, "'");
    }
}
