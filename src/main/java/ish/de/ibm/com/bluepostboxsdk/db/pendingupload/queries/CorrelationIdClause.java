/*
 * Builds the WHERE condition that matches PendingUploadItems rows by correlationID, as a
 * SqlStatement fragment without the WHERE keyword.
 */
package ish.de.ibm.com.bluepostboxsdk.db.pendingupload.queries;

import ish.de.ibm.com.bluepostboxsdk.database2.PendingUploadItemsContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public final class CorrelationIdClause implements PendingUploadItemsContract, SqlStatement {

    private String correlationId;

    public CorrelationIdClause(String correlationId) {
        this.correlationId = correlationId;
    }

    /**
     * For id a'b the text is correlationID = 'a''b'. A null id is passed to StrUtils as null and
     * is not escaped.
     */
    @Override
    public String toSql() {
        // quotes are doubled so the id stays a single SQL literal
        return StrUtils.getString("correlationID", " = '",
                correlationId == null ? null : correlationId.replace("'", "''"), "'");
    }
}
