/*
 * Produces a full SELECT of every NodeDetails column for one node row id; NodeKeySelection appends
 * a key condition to this text.
 */
package ish.de.ibm.com.bluepostboxsdk.nodedetail.select;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.database2.NodeDetailsContract;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class NodeRowSelection implements NodeDetailsContract, SqlStatement {

    protected int nodeRowId;

    public NodeRowSelection(int nodeRowId) {
        this.nodeRowId = nodeRowId;
    }

    @Override
    public String toSql() {
        // The id is an int, so it is written unquoted and needs no escaping.
        return StrUtils.getString("SELECT * FROM ", "NodeDetails", " WHERE ",
                "nodeRowId", "=", nodeRowId);
    }
}
