/*
 * Builds a condition that selects PendingUploadItems rows whose _id is one of the given ids.
 */
package ish.de.ibm.com.bluepostboxsdk.db.pendingupload.queries;

import ish.de.ibm.com.bluepostboxsdk.database2.PendingUploadItemsContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.List;

public class PendingUploadIdsQuery implements PendingUploadItemsContract, SqlStatement {

    private List<Integer> ids;

    public PendingUploadIdsQuery(List<Integer> ids) {
        this.ids = ids;
    }

    /**
     * The list text comes from StrUtils.getCommaSeparatedValues, and the integer ids are not
     * quoted. The constructor keeps the caller's list itself, so later changes to that list show
     * up in the SQL.
     */
    @Override
    public String toSql() {
        return StrUtils.getString( "_id", " IN (", StrUtils.getCommaSeparatedValues(ids), ")");
    }
}
