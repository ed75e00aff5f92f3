/*
 * Extends the node row query with a key condition, so toSql yields the full SELECT over
 * NodeDetails narrowed to one node and one key.
 */
package ish.de.ibm.com.bluepostboxsdk.nodedetail.select;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.database2.NodeDetailsContract;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class NodeKeySelection extends NodeRowSelection
        implements NodeDetailsContract, SqlStatement {

    protected String key;

    public NodeKeySelection(int nodeRowId, String key) {
        super(nodeRowId);
        this.key = key;
    }

    @Override
    public String toSql() {
        // Escape quotes so the key cannot break out of the SQL literal
        String escapedKey = key == null ? null : key.replace("'", "''");
        // Doubling quotes turns a key of A'B into A''B; a null key is passed on as null.
        return StrUtils.getString(super.toSql(), " AND ", "key", "='", escapedKey, "'");
    }
}
