/*
 * Builds one SELECT that matches Node rows against any of several NodeDefinition patterns, then
 * keeps only rows whose viewSelector holds every bit of selectorMask, ordered by nodeType and
 * nodeIndex. Each definition becomes a parenthesised AND group, and the groups are joined with OR.
 */
package ish.de.ibm.com.bluepostboxsdk.data.node.query;

import ish.de.ibm.com.bluepostboxsdk.database2.NodeContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.model.common.definitions.NodeDefinition;
import ish.de.ibm.com.bluepostboxsdk.model.common.definitions.NodesDefinitions;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class NodesByDefinitionsQuery implements NodeContract, SqlStatement {

    private NodesDefinitions definitions;
    private int selectorMask;

    public NodesByDefinitionsQuery(NodesDefinitions definitions, int selectorMask) {
        this.definitions = definitions;
        this.selectorMask = selectorMask;
    }

    // only the fields set in the definition become conditions; the parent node type is always compared
    private String buildDefinitionClause(NodeDefinition nodeDefinition) {
        // Every optional piece ends in AND, so the unconditional parentNodeType term closes the
        // group. For example, nodeID n and nodeType 2 with nothing else set and parentNodeType 0
        // give (nodeID = 'n' AND nodeType = '2' AND parentNodeType = 0). Type values are written
        // inside quotes, and ids go in after their single quotes are doubled.
        return StrUtils.getString(
                "(",
                StrUtils.isNullOrEmpty(nodeDefinition.getNodeID()) ? "" : StrUtils.getString("nodeID", " = '", escape(nodeDefinition.getNodeID()), "' AND "),
                StrUtils.isNullOrEmpty(nodeDefinition.getParentNodeID()) ? "" : StrUtils.getString("parentNodeID", " = '", escape(nodeDefinition.getParentNodeID()), "' AND "),
                StrUtils.isNullOrEmpty(nodeDefinition.getRootNodeID()) ? "" : StrUtils.getString("rootNodeID", " = '", escape(nodeDefinition.getRootNodeID()), "' AND "),
                nodeDefinition.getNodeType() <= 0 ? "" : StrUtils.getString("nodeType", " = '", nodeDefinition.getNodeType(), "' AND "),
                nodeDefinition.getRootNodeType() <= 0 ? "" : StrUtils.getString("rootNodeType", " = '", nodeDefinition.getRootNodeType(), "' AND "),
                "parentNodeType", " = ", nodeDefinition.getParentNodeType(),
                ")");
    }

    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    private String joinDefinitionClauses() {
        StringBuilder sb = new StringBuilder();
        // OR goes before each clause except the first, because the builder is empty only before
        // the first append; two definitions give (...) OR (...).
        for (NodeDefinition nodeDefinition : definitions.getDefinitions()) {
            if (!StrUtils.isNullOrEmpty(sb.toString()))
                sb.append(" OR ");
            sb.append(buildDefinitionClause(nodeDefinition));
        }
        return sb.toString();
    }

    @Override
    public String toSql() {
        return StrUtils.getString("SELECT * FROM ", "Node",
                " WHERE (", joinDefinitionClauses(), ")", " AND ",
                "(", "viewSelector", " & ", selectorMask, ")", " = ", selectorMask,
                " ORDER BY ",
                "nodeType", ",",
                "nodeIndex");
    }

}
