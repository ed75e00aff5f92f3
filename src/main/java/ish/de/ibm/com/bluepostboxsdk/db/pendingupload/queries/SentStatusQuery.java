/*
 * Produces a full SELECT of every PendingUploadItems row with a given sentStatus.
 */
package ish.de.ibm.com.bluepostboxsdk.db.pendingupload.queries;

import ish.de.ibm.com.bluepostboxsdk.database2.PendingUploadItemsContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SentStatus;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public final class SentStatusQuery implements PendingUploadItemsContract, SqlStatement {

    private SentStatus sentStatus;


    public SentStatusQuery(SentStatus sentStatus) {
        this.sentStatus = sentStatus;
    }

    /**
     * sentStatus.toString() is called directly, so a null status throws NullPointerException here
     * when toSql runs, not in the constructor.
     */
    @Override
    public String toSql() {
        return StrUtils.getString("SELECT * ", " FROM ", "PendingUploadItems", " WHERE ", "sentStatus", "='", sentStatus.toString(), "'");
    }
}
