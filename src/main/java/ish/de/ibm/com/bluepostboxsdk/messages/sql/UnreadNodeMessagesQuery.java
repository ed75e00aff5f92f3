/*
 * Builds a union of three selects, each joining Node to Message and keeping unread messages on
 * photo nodes whose parentNodeType and rootNodeType are 0. The first links node type 2 to the
 * message context, the second links node type 5 to the context root, and the third links node type
 * 5 to the context. UNION removes rows that appear in more than one part.
 */
package ish.de.ibm.com.bluepostboxsdk.messages.sql;

import ish.de.ibm.com.bluepostboxsdk.database2.MessageContract;
import ish.de.ibm.com.bluepostboxsdk.database2.NodeContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

/**
 * Takes no input, so every call returns the same SQL.
 */
public class UnreadNodeMessagesQuery implements MessageContract, NodeContract, SqlStatement{
    // @formatter:off
    public UnreadNodeMessagesQuery(){
    }

    @Override
    public String toSql() {
        // Each part groups by its join column, so it contributes at most one message row per
        // context id or root id, not every unread message. viewSelector is qualified with n.
        // because both Node and Message have that column. The other unqualified columns resolve to
        // whichever table holds them.
        String query = "SELECT m.* FROM " + "Node" + " n" + " INNER JOIN " + "Message"
                + " m" + " on " + "n." + "nodeID" + " = m." + "contextID" + " WHERE "
                + "nodeType" + " = " + 2 + " AND "
                + "parentNodeType" + "=0 AND " + "rootNodeType" + "=0" + " AND "
                + "isRead" + " = 0" + " AND " + "(n." + "viewSelector" + " & "
                + Integer.toString(ViewSelector.PHOTO.getValue()) + ") = "
                + Integer.toString(ViewSelector.PHOTO.getValue()) + " GROUP BY "
                + "contextID" + " UNION "

                + " SELECT m.* FROM " + "Node" + " n" + " INNER JOIN " + "Message"
                + " m" + " on " + "n." + "nodeID" + " = m." + "contextRootID" + " WHERE "
                + "nodeType" + " = " + 5 + " AND "
                + "isRead" + " = 0" + " AND "
                + "parentNodeType" + "=0 AND " + "rootNodeType" + "=0" + " AND "
                + "(n." + "viewSelector" + " & "
                + Integer.toString(ViewSelector.PHOTO.getValue()) + ") = "
                + Integer.toString(ViewSelector.PHOTO.getValue()) + " GROUP BY "
                + "contextRootID" + " UNION" +

                " SELECT m.* FROM " + "Node" + " n" + " INNER JOIN " + "Message"
                + " m" + " on " + "n." + "nodeID" + " = m." + "contextID" + " WHERE "
                + "nodeType" + " = " + 5 + " AND "
                + "parentNodeType" + "=0 AND " + "rootNodeType" + "=0" + " AND "
                + "isRead" + " = 0" + " AND " + "(n." + "viewSelector" + " & "
                + Integer.toString(ViewSelector.PHOTO.getValue()) + ") = "
                + Integer.toString(ViewSelector.PHOTO.getValue()) + " GROUP BY " + "contextID";
        return query;
        // @formatter:on
    }
}
