/*
 * Builds a SELECT of Node rows matched on nodeID, rootNodeID, nodeType and rootNodeType together,
 * limited further to rows whose viewSelector holds every bit of the selector. Unlike in
 * NodeByIdAndParentRootQuery, none of these terms is optional, so an empty rootNodeId is compared
 * literally as ''.
 */
package ish.de.ibm.com.bluepostboxsdk.data.node.query;

import ish.de.ibm.com.bluepostboxsdk.database2.NodeContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

public final class NodeByRootAndSelectorQuery implements NodeContract, SqlStatement {

    private String nodeId;
    private int nodeType;
    private String rootNodeId;
    private int rootNodeType;
    private ViewSelector selector;

    public NodeByRootAndSelectorQuery(String nodeId, int nodeType, String rootNodeId, int rootNodeType, ViewSelector selector) {
        this.nodeId = nodeId;
        this.nodeType = nodeType;
        this.rootNodeId = rootNodeId;
        this.rootNodeType = rootNodeType;
        this.selector = selector;
    }

    @Override
    public String toSql() {
        // The selector is read only when toSql runs, so a null selector fails here with a
        // NullPointerException rather than in the constructor.
        return StrUtils.getString(" SELECT * FROM ", "Node",
                " WHERE ", "nodeID", "='", escape(nodeId), "'",
                " AND ", "rootNodeID", "='", escape(rootNodeId), "'",
                " AND ", "nodeType", "=", nodeType,
                " AND ", "rootNodeType", "=", rootNodeType,
                " AND ", "(", "viewSelector", " & ", selector.getValue(), ")", " = ", selector.getValue());
    }

    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }

}
