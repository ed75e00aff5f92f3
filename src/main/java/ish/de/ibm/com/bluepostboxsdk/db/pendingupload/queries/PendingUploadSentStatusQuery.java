/*
 * Narrows PendingUploadItemQuery to items with a given sentStatus by adding one more AND term to
 * the parent's SELECT.
 */
package ish.de.ibm.com.bluepostboxsdk.db.pendingupload.queries;

import ish.de.ibm.com.bluepostboxsdk.database2.PendingUploadItemsContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.model.pendingUpload.PendingUploadItemType;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SentStatus;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class PendingUploadSentStatusQuery extends PendingUploadItemQuery implements PendingUploadItemsContract, SqlStatement {

    private SentStatus sentStatus;

    public PendingUploadSentStatusQuery(int parentId, PendingUploadItemType itemType, SentStatus sentStatus) {
        super(parentId, itemType);
        this.sentStatus = sentStatus;
    }

    /**
     * The parent's SQL must come first because it holds the SELECT and the WHERE. The result ends
     * with AND sentStatus='…', after the fkId and itemType terms.
     */
    @Override
    public String toSql() {
        return StrUtils.getString( super.toSql(), " AND ", "sentStatus", "=", "'", sentStatus, "'");
    }
}
