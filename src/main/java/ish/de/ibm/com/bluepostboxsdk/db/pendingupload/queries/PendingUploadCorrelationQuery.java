/*
 * Counts PendingUploadItems rows with a given correlationID by giving CountSelection the table
 * name and a ready-made WHERE clause; the clause begins with a space so it can follow the table
 * name directly.
 */
package ish.de.ibm.com.bluepostboxsdk.db.pendingupload.queries;

import ish.de.ibm.com.bluepostboxsdk.database2.PendingUploadItemsContract;
import ish.de.ibm.com.bluepostboxsdk.db.selection.CountSelection;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class PendingUploadCorrelationQuery extends CountSelection implements PendingUploadItemsContract {

    /**
     * For id ab'c the clause becomes WHERE correlationID='ab''c'.
     */
    public PendingUploadCorrelationQuery(String correlationId) {
        // quotes are doubled so the id stays a single SQL literal
        super("PendingUploadItems", StrUtils.getString( " WHERE ", "correlationID", "='",
                correlationId == null ? null : correlationId.replace("'", "''"), "'"));
    }
}
