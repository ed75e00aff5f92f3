/*
 * Builds SELECT * FROM Node WHERE nodeID = '<id>', the base clause that NodeByIdAndParentRootQuery
 * and PhotoNodeByIdQuery extend by appending AND conditions to this toSql result.
 */
package ish.de.ibm.com.bluepostboxsdk.data.node.query;

import ish.de.ibm.com.bluepostboxsdk.database2.NodeContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class NodeByIdQuery implements NodeContract, SqlStatement {
    private String nodeId;

    public NodeByIdQuery(String nodeId) {
        this.nodeId = nodeId;
    }

    @Override
    public String toSql() {
        return StrUtils.getString("SELECT * FROM ", "Node", " WHERE ", "nodeID", "='", escape(nodeId), "'");
    }

    /**
     * Doubles single quotes so the id stays inside its literal, e.g. a'b becomes a''b; null is
     * returned as null.
     */
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
