/*
 * Extends the nodeID lookup of NodeByIdQuery with a required nodeType condition and optional
 * parent and root conditions. FilteredNodeByIdQuery in turn extends this class and appends to its
 * SQL. Each level calls super.toSql() and adds AND terms, so the SELECT and the opening WHERE
 * always come from NodeByIdQuery.
 */
package ish.de.ibm.com.bluepostboxsdk.data.node.query;

import ish.de.ibm.com.bluepostboxsdk.database2.NodeContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class NodeByIdAndParentRootQuery extends NodeByIdQuery implements NodeContract, SqlStatement {
    private String parentNodeId;
    private int nodeType;
    private String rootNodeId;
    private int rootNodeType;
    private int parentNodeType;

    public NodeByIdAndParentRootQuery(String nodeId, int nodeType, String parentNodeId, int parentNodeType, String rootNodeId, int rootNodeType) {
        super(nodeId);
        this.nodeType = nodeType;
        this.parentNodeId = parentNodeId;
        this.parentNodeType = parentNodeType;
        this.rootNodeId = rootNodeId;
        this.rootNodeType = rootNodeType;
    }

    @Override
    public String toSql() {
        // The inherited WHERE nodeID = ... clause is already open, so every further condition
        // starts with AND.
        String sql = StrUtils.getString(super.toSql(), " AND ", "nodeType", "=", nodeType);

        // parent and root conditions are only added when both id and type are given
        if (!StrUtils.isNullOrEmpty(parentNodeId)) {
            // For example, parentNodeId p with parentNodeType 0 drops the parent filter entirely
            // rather than matching type 0.
            if (parentNodeType > 0) {
                sql = StrUtils.getString(sql, " AND ", "parentNodeID", "='", escape(parentNodeId), "' AND ",
                        "parentNodeType", "=", parentNodeType);
            }
        }

        if (!StrUtils.isNullOrEmpty(rootNodeId)) {
            // Root handling mirrors the parent case: rootNodeType must be above zero, and the id
            // is escaped the same way.
            if (rootNodeType > 0) {
                sql = StrUtils.getString(sql, " AND ", "rootNodeID", "='", escape(rootNodeId), "' AND ",
                        "rootNodeType", "=", rootNodeType);
            }
        }

        return sql;
    }

    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
