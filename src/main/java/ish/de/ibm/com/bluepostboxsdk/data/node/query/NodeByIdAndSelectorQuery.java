/*
 * Builds a SELECT of Node rows with a given nodeID whose viewSelector has every bit of
 * selectorMask set. The id is quoted after its single quotes are doubled, while the mask goes in
 * as a number.
 */
package ish.de.ibm.com.bluepostboxsdk.data.node.query;

import ish.de.ibm.com.bluepostboxsdk.database2.NodeContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class NodeByIdAndSelectorQuery implements NodeContract, SqlStatement {
    private String nodeId;
    private int selectorMask;

    public NodeByIdAndSelectorQuery(String nodeId, int selectorMask) {
        this.nodeId = nodeId;
        this.selectorMask = selectorMask;
    }

    @Override
    public String toSql() {
        // A mask of 0 matches every row with that id, since x & 0 = 0.
        return StrUtils.getString("SELECT * FROM ", "Node", " WHERE ",
                "nodeID", "='", escape(nodeId), "'", " AND ",
                "(", "viewSelector", " & ", selectorMask, ")", " = ", selectorMask);
    }

    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
