/*
 * Produces a full SELECT over PendingUploadItems for one parent's items, matched by fkId, and of
 * one item type; PendingUploadSentStatusQuery extends it with a status filter.
 */
package ish.de.ibm.com.bluepostboxsdk.db.pendingupload.queries;

import ish.de.ibm.com.bluepostboxsdk.database2.PendingUploadItemsContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.model.pendingUpload.PendingUploadItemType;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class PendingUploadItemQuery implements PendingUploadItemsContract, SqlStatement {

    private int parentId;
    private PendingUploadItemType itemType;

    public PendingUploadItemQuery(int parentId, PendingUploadItemType itemType) {
        this.parentId = parentId;
        this.itemType = itemType;
    }

    /**
     * parentId is written as a bare number, while itemType goes between single quotes and is not
     * escaped. For parentId 12 the text ends WHERE fkId=12 AND itemType='…'.
     */
    @Override
    public String toSql() {
        return StrUtils.getString(" SELECT * FROM ", "PendingUploadItems", " WHERE ", "fkId", "=", parentId,
                        " AND ", "itemType", "=", "'", itemType, "'");
    }
}
