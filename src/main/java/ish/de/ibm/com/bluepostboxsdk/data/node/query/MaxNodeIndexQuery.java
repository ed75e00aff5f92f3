/*
 * Builds a SELECT for the highest nodeIndex among the Node rows that share one parentNodeID,
 * quoting the id after doubling its single quotes; if the parent has no children, MAX returns a
 * single NULL.
 */
package ish.de.ibm.com.bluepostboxsdk.data.node.query;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class MaxNodeIndexQuery implements SqlStatement {
    private final String parentNodeId;

    public MaxNodeIndexQuery(String parentNodeId) {
        this.parentNodeId = parentNodeId;
    }

    @Override
    public String toSql() {
        return StrUtils.getString("SELECT MAX(", "nodeIndex", ") FROM ", "Node",
                " WHERE ", "parentNodeID", " = '", escape(parentNodeId), "'");
    }

    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
