/*
 * Builds a query for the distinct nodeID of photo nodes with nodeType 3 that meet two conditions.
 * Each must have a NodeDetails row whose SentStatus key holds Sent, and at least one unread photo
 * message must point at it as context or context root. When a submission type is set, a second
 * NodeDetails join filters on the SubmissionType key, using the operator from comparisonOperator,
 * which subclasses override. Inner joins drop any node that lacks a required detail row or
 * message.
 */
package ish.de.ibm.com.bluepostboxsdk.messages.sql;

import ish.de.ibm.com.bluepostboxsdk.database2.MessageContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.model.photo.NodeDetailKey;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SentStatus;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SubmissionType;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

public class SentNodesQuery implements MessageContract, SqlStatement{

    private SubmissionType submissionType;

    public SentNodesQuery(SubmissionType submissionType) {
        this.submissionType = submissionType;
    }

    @Override
    public String toSql() {
        StringBuilder sb = new StringBuilder();
        // DISTINCT is needed because the message join gives one row per matching message, so a
        // node with several unread messages would otherwise repeat.
        sb.append(" SELECT DISTINCT(s.");
        sb.append("nodeID");
        sb.append(") FROM (SELECT * FROM ");
        sb.append("Node");
        sb.append(" WHERE ");
        sb.append("nodeType");
        sb.append("=");
        sb.append(3);
        sb.append(" AND (");
        sb.append("viewSelector");
        sb.append(" & ");
        sb.append(ViewSelector.PHOTO.getValue());
        sb.append(") = ");
        sb.append(ViewSelector.PHOTO.getValue());
        // The filtered Node rows are aliased s; its _id is the key that NodeDetails rows reference
        // through nodeRowId.
        sb.append(") as s ");
        sb.append(" INNER JOIN (SELECT * FROM ");
        sb.append("NodeDetails");
        sb.append(" WHERE ");
        sb.append("key");
        sb.append("='");
        sb.append(NodeDetailKey.SentStatus.toString());
        sb.append("' AND (");
        sb.append("value");
        sb.append("='");
        sb.append(SentStatus.Sent.toString());
        sb.append("'");
        sb.append(")) as status ");
        sb.append(" ON status.");
        sb.append("nodeRowId");
        sb.append("=s.");
        sb.append("_id");

        // With no submission type this join is left out and nodes of any type qualify;
        // comparisonOperator is consulted only on this branch, so both classes then produce the
        // same SQL.
        if (submissionType != null) {
            sb.append(" INNER JOIN (SELECT * FROM ");
            sb.append("NodeDetails");
            sb.append(" WHERE ");
            sb.append("key");
            sb.append("='");
            sb.append(NodeDetailKey.SubmissionType.toString());
            sb.append("' AND ");
            sb.append("value");
            // The operator sits between value and the quoted enum name: = here, != in
            // NegatedSentNodesQuery.
            sb.append(comparisonOperator());
            sb.append("'");
            sb.append(submissionType.toString());
            sb.append("') as type ");
            sb.append(" ON type.");
            sb.append("nodeRowId");
            sb.append("=s.");
            sb.append("_id");
        }

        // @formatter:off
        String msgJoinInClause = " INNER JOIN (" + 
                " SELECT * FROM " + "Message" + " WHERE " + "(" + "viewSelector" + " & " + ViewSelector.PHOTO.getValue() + ") = " +  ViewSelector.PHOTO.getValue() + " AND " +
                        "isRead" + "=" + 0 + " AND " + "contextType" + "!=" + 4 + ") as m " + // all unread photo messages except those with context type 4
                " ON " + "(" + "(m." + "contextRootID" + "=" + "s." + "nodeID" + // messages whose context root is the sent node
                " AND m." + "contextRootType" + "=" + 3 +
                ")" + " OR " + "(m." + "contextID" + "=" + "s." + "nodeID" + // messages whose context is the sent node
                " AND m." + "contextType" + "=" + 3 + "))" ;
        // @formatter:on

        sb.append(msgJoinInClause);
        // The message join is appended last and keeps only unread photo messages whose contextType
        // is not 4. They must have contextRootID equal to the node with root type 3, or contextID
        // equal to it with context type 3.
        return sb.toString();
    }

    /**
     * Package-private hook; overriding it changes only the submission-type comparison and nothing
     * else in the SQL.
     */
    String comparisonOperator() {
        return "=";
    }
}
