/*
 * Builds a SELECT of Node rows with a given nodeID, restricted to nodeType 3, the same type
 * ContainerChildrenQuery uses for its target node. The id is quoted after its single quotes are
 * doubled, and the leading space in the statement does not change the SQL.
 */
package ish.de.ibm.com.bluepostboxsdk.data.node.query;

import ish.de.ibm.com.bluepostboxsdk.database2.NodeContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class SubmissionNodeByIdQuery implements NodeContract, SqlStatement {

    private String nodeId;

    public SubmissionNodeByIdQuery(String nodeId) {
        this.nodeId = nodeId;
    }

    @Override
    public String toSql() {
        return StrUtils.getString(" SELECT * FROM ", "Node",
                " WHERE ", "nodeID", "='", escape(nodeId), "'",
                " AND ",
                "nodeType", "=", 3);
    }

    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }

}
