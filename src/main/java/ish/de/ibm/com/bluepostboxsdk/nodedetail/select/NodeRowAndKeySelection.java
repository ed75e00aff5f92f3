/*
 * Builds only a condition with no SELECT prefix, matching one node row id and one key, so it fits
 * where just a WHERE clause is expected, as in the DAO's deletes and updates.
 */
package ish.de.ibm.com.bluepostboxsdk.nodedetail.select;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.database2.NodeDetailsContract;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class NodeRowAndKeySelection implements NodeDetailsContract, SqlStatement {

    private int nodeRowId;
    private String key;

    public NodeRowAndKeySelection(int nodeRowId, String key) {
        this.nodeRowId = nodeRowId;
        this.key = key;
    }

    @Override
    public String toSql() {
        // Escape quotes so the key cannot break out of the SQL literal
        String escapedKey = key == null ? null : key.replace("'", "''");
        // The node row id is an int, so it goes in unquoted; only the key needs the escaping
        // above.
        return StrUtils.getString("nodeRowId", "=", nodeRowId, "",
                // Add key
                " AND ", "key", "='", escapedKey, "'" );
    }
}
