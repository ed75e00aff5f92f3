/*
 * Builds raw SQL text that reads and updates photo-related rows in the Node, NodeDetails, Message,
 * Attachment, AdditionalInfo and AdditionalInfoValue tables. Each nested class implements
 * SqlStatement and keeps only its constructor arguments. Its toSql joins literal fragments, column
 * names and numeric type codes through StrUtils.getString, and the caller runs the returned string
 * itself. Single node id arguments pass through escapeSqlLiteral before they are put between
 * quotes, and most filters require every bit of the photo view selector to be set. Node rows link
 * through parent and root ids paired with type codes, and per-node flags are key and value rows in
 * NodeDetails joined on nodeRowId.
 */
package ish.de.ibm.com.bluepostboxsdk.data.node.query;

import ish.de.ibm.com.bluepostboxsdk.client.query.IBaseQueryParameters;
import ish.de.ibm.com.bluepostboxsdk.database2.NodeContract;
import ish.de.ibm.com.bluepostboxsdk.database2.NodeDetailsContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.model.photo.InfoType;
import ish.de.ibm.com.bluepostboxsdk.model.photo.NodeDetailKey;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SentStatus;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SubmissionType;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

import java.util.List;

/**
 * The nested statements share no state. Each holds only the values given to its constructor, so
 * calling toSql twice on one instance yields the same text.
 */
@SuppressWarnings("SpellCheckingInspection")
public class PhotoQueries implements NodeContract {

    /**
     * Doubles every single quote so that a value stays inside one SQL string literal; for example
     * ab'c becomes ab''c, and the closing quote added by the caller still ends the literal. A null
     * value comes back as null unchanged.
     */
    private static String escapeSqlLiteral (String value) {
        return value == null ? null : value.replace ("'", "''");
    }

    /**
     * Selects the rows under one parent that have nodeType 5 and parentNodeType 3, sorted by
     * nodeIndex so the caller receives them in their stored order.
     */
    public static class PhotoNodesByParentQuery implements SqlStatement {

        private String parentNodeId;

        public PhotoNodesByParentQuery (String parentNodeId) {
            this.parentNodeId = parentNodeId;
        }

        @Override
        public String toSql () {
            // The viewSelector test (viewSelector & mask) = mask passes only when all bits of the
            // mask are set. Were the mask 4, a row with viewSelector 6 passes and a row with 2
            // fails.
            return StrUtils.getString (" SELECT * FROM ", "Node",
                    " WHERE ", "parentNodeID", "='", escapeSqlLiteral (parentNodeId), "'",
                    " AND ", "nodeType", " = ", 5,
                    " AND ", "parentNodeType", " = ", 3,
                    " AND ", "(", "viewSelector", " & ", ViewSelector.PHOTO.getValue (), ") = ",  ViewSelector.PHOTO.getValue (),
                    " ORDER BY ", "nodeIndex");
        }
    }

    /**
     * Finds nodeType 5 photo nodes that have a NodeDetails row with key Migrated and value 1. The
     * inner join drops nodes without that flag.
     */
    public static class MigratedNodesQuery implements SqlStatement {
        @Override
        public String toSql () {
            // NodeDetails rows have their own _id column, so origin.* would also return an _id.
            // Aliasing s._ID as node_ID keeps the node row id readable after the join.
            return StrUtils.getString (" SELECT s.*,s._ID as node_ID, origin.* ",
                    "FROM (SELECT * FROM ", "Node", " WHERE ", "nodeType","=", 5, " AND ", "(", "viewSelector", " & ", ViewSelector.PHOTO.getValue (), ") = "
                    ,  ViewSelector.PHOTO.getValue (), ") as s",
                    " INNER JOIN ( SELECT * FROM ", "NodeDetails", " WHERE ",
                    "key", "='", NodeDetailKey.Migrated,"' AND ", "value", "='", "1", "') origin ON origin.", "nodeRowId", "=", "s.", "_id");
        }
    }

    /**
     * Returns photo nodes that carry two detail rows at once: a SentStatus equal to the status
     * from getSentStatus, and LateUploadRequired set to 1. A node missing either detail row is
     * dropped by its inner join.
     */
    public static class LateUploadSentPhotosQuery implements NodeDetailsContract, SqlStatement {
        @Override
        public String toSql () {
            // Each joined NodeDetails subquery already filters on key and value, so one node
            // yields one row per matching pair of detail rows. Duplicate detail rows for the same
            // key would repeat the node.
            return StrUtils.getString (" SELECT s.*,s._ID as node_ID ,status.*, origin.* ",
                    "FROM (SELECT * FROM ", "Node", " WHERE ", "nodeType","=", getNodeType (),
                    " AND ", "(", "viewSelector", " & ", ViewSelector.PHOTO.getValue (), ") = "
                    ,  ViewSelector.PHOTO.getValue (), ") as s",
                    " INNER JOIN ( SELECT * FROM ", "NodeDetails", " WHERE ",
                    "key", "='", NodeDetailKey.SentStatus,"' AND ", "value", "='", getSentStatus ().toString(), "') status ON status.", "nodeRowId", "=", "s.", "_id",
                    " INNER JOIN ( SELECT * FROM ", "NodeDetails", " WHERE ",
                    "key", "='", NodeDetailKey.LateUploadRequired,"' AND ", "value", "='", "1", "') origin ON origin.", "nodeRowId", "=", "s.", "_id");
        }

        /**
         * These two methods are package-private and feed toSql, so a subclass in this package can
         * change the status or node type the query filters on without rewriting the SQL.
         */
        SentStatus getSentStatus () { return SentStatus.Sent; }
        int getNodeType () { return 3; }
    }

    /**
     * Works like LateUploadSentPhotosQuery, but its second join requires the Migrated detail with
     * value 1 instead of LateUploadRequired.
     */
    public static class MigratedSentPhotosQuery implements NodeDetailsContract, SqlStatement {
        @Override
        public String toSql () {
            return StrUtils.getString (" SELECT s.*,s._ID as node_ID ,status.*, origin.* ",
                    "FROM (SELECT * FROM ", "Node", " WHERE ", "nodeType","=", getNodeType (),
                    " AND ", "(", "viewSelector", " & ", ViewSelector.PHOTO.getValue (), ") = "
                    ,  ViewSelector.PHOTO.getValue (), ") as s",
                    " INNER JOIN ( SELECT * FROM ", "NodeDetails", " WHERE ",
                    "key", "='", NodeDetailKey.SentStatus,"' AND ", "value", "='", getSentStatus().toString(),"') status ON status.", "nodeRowId", "=", "s.", "_id",
                    " INNER JOIN ( SELECT * FROM ", "NodeDetails", " WHERE ",
                    "key", "='", NodeDetailKey.Migrated,"' AND ", "value", "='", "1", "') origin ON origin.", "nodeRowId", "=", "s.", "_id");
        }

        SentStatus getSentStatus () { return SentStatus.Sent; }
        int getNodeType () { return 3; }
    }

    /**
     * Lists the nodeType 4 nodes whose parent is the given id with parentNodeType 1 and whose root
     * is the given id with rootNodeType 3. Both ids must match for a row to be returned.
     */
    public static class ChildPhotoNodesQuery implements SqlStatement {

        private String rootNodeId;
        private String parentNodeId;

        public ChildPhotoNodesQuery (String rootNodeId, String parentNodeId) {
            this.rootNodeId = rootNodeId;
            this.parentNodeId = parentNodeId;
        }

        @Override
        public String toSql () {
            // The mask value and the following text are joined with + before they reach getString,
            // so the int becomes part of a string that ends in ORDER BY. The rendered SQL is the
            // same as if they were passed as separate arguments.
            return StrUtils.getString (" SELECT * FROM ", "Node",
                    " WHERE ", "nodeType", "=", 4, " AND ", "parentNodeID", "=", "'", escapeSqlLiteral (parentNodeId), "'",
                    " AND ", "parentNodeType", "=", 1, " AND ", "rootNodeID", "=", "'", escapeSqlLiteral (rootNodeId), "'",
                    " AND ", "rootNodeType", "=", 3,
                    " AND ", "(", "viewSelector", " & ", ViewSelector.PHOTO.getValue (), ") = ",  ViewSelector.PHOTO.getValue () + " ORDER BY ", "nodeIndex");
        }
    }


    /**
     * Pairs each Node row whose _id is in the list with the attachments of its matching messages.
     * A photo with several attachments appears once per attachment, and a photo without any is
     * dropped.
     */
    public static class PhotoAttachmentsByIdsQuery implements SqlStatement {

        /**
         * These are Node row ids (_id), not nodeID strings. They are written into the IN list
         * unquoted.
         */
        private List<Integer> nodeIds;

        public PhotoAttachmentsByIdsQuery (List<Integer> nodeIds) {
            this.nodeIds = nodeIds;
        }

        @Override
        public String toSql () {
            // A message matches when its contextID equals either the node's nodeID or its
            // referenceNodeID, it shares the node's rootNodeID, and it has contextType 4,
            // contextRootType 3 and messageType 9. The p and a _id aliases keep the photo row id
            // and attachment row id apart from the columns that the p.* and a.* wildcards bring
            // in.
            return StrUtils.getString ("SELECT p.*,p.", "_id", " as photo_row_id, ",
                    " a.*,a.", "_id"," as attachment_row_id ",
                    " FROM (",
                    " SELECT * FROM ", "Node",
                    " WHERE ", "_id" , " IN ",
                    StrUtils.getString ("(", StrUtils.getCommaSeparatedValues(nodeIds), ")"),
                    ") as p",
                    " INNER JOIN ", "Message", " as m ", " ON ( (m.",  "contextID"," = p.", "nodeID", " OR m.",  "contextID"," = p.", "referenceNodeID", " ) AND m.", "contextRootID", " = p.", "rootNodeID",
                    " AND m.",  "contextType", " = ", 4, " AND m.",    "contextRootType", " = ", 3,
                    " AND m.", "messageType", "=", 9, ")",
                    " INNER JOIN ", "Attachment", " as a ", " ON ( m.", "_id", " = a.", "messageID", " )",
                    " ORDER BY p.", "nodeIndex");
        }
    }

    /**
     * Selects top-level photo nodes: nodeType 2 or 5 with parentNodeType and rootNodeType both 0.
     * No ordering is applied, so the row order is left to the database.
     */
    public static class RootPhotoNodesQuery implements SqlStatement {
        @Override
        public String toSql () {
            return StrUtils.getString ("SELECT * FROM ", "Node",
                    " WHERE ((",
                    "nodeType", " = ", 2, " OR ", "nodeType", " = ", 5,
                    ") ", " AND ", "parentNodeType", " = 0", " AND ", "rootNodeType", " = 0) ", " AND ",
                    "(", "viewSelector" , " & ", ViewSelector.PHOTO.getValue (), ") = ",  ViewSelector.PHOTO.getValue ());
        }
    }

    /**
     * Returns at most one nodeID: a nodeType 1 child of the given parent, with parentNodeType 3,
     * that has an InfoType AdditionalInfo entry. That entry must carry one of the four photo or
     * barcode values and the photo view bit.
     */
    public static class InfoTypePhotoQuery implements SqlStatement {
        private String parentNodeId;

        public InfoTypePhotoQuery (String parentNodeId) {
            this.parentNodeId = parentNodeId;
        }

        @Override
        public String toSql () {
            // The join ties AdditionalInfo to the child through contextID and to the parent
            // through contextRootID. The four InfoType codes are written as bare integers inside
            // the IN list, and LIMIT 1 turns the result into a yes or no check with one sample id.
            return StrUtils.getString ("SELECT ", "nodeID", " FROM (",
                    "SELECT *", " FROM ", "Node", " WHERE ", "nodeType" , " = ", 1, " AND ",
                    "parentNodeID" , " ='", escapeSqlLiteral (parentNodeId), "'", " AND ",
                    "parentNodeType", "=", 3,
                    ") AS n ", " INNER JOIN ", "AdditionalInfo", " AS ai ", " ON ",
                    " n.", "nodeID" , " = ", " ai.", "contextID", " AND ",
                    " n.", "parentNodeID" , " = ", " ai.", "contextRootID",
                    " INNER JOIN ", "AdditionalInfoValue", " AS aiv ", " ON ",
                    " ai.", "_id" , " = ", " aiv.", "additionalInfoID",
                    " WHERE ",
                    "ai.", "key" ," = '", "InfoType",  "' AND ",
                    " aiv.", "value" ," IN (", InfoType.Photo.getIntValue (), ",", InfoType.PhotoWithKVPairs.getIntValue (),
                    ",", InfoType.Barcode.getIntValue (), ",", InfoType.BarcodeWithKVPairs.getIntValue (), ")",
                    " AND ", "(", "ai.","viewSelector"," & ", ViewSelector.PHOTO.getValue (), ") = "
                    ,  ViewSelector.PHOTO.getValue (), " LIMIT 1");
        }
    }

    /**
     * Fetches the nodeType 1 child of the given parent, with parentNodeType 3, that has the
     * highest _id. That is the row inserted last, not the one with the highest nodeIndex.
     */
    public static class LatestChildPhotoQuery implements SqlStatement {

        private String parentNodeId;

        public LatestChildPhotoQuery (String parentNodeId) {
            this.parentNodeId = parentNodeId;
        }

        @Override
        public String toSql () {
            return StrUtils.getString (" SELECT * FROM ", "Node",
                    " WHERE ", "nodeType", "=", 1,
                    " AND ", "parentNodeID", " ='", escapeSqlLiteral (parentNodeId), "'",
                    " AND ", "parentNodeType", "=", 3,
                    " AND ", "(", "viewSelector" , " & ", ViewSelector.PHOTO.getValue (), ") = ", ViewSelector.PHOTO.getValue (),
                    " ORDER BY ", "_id", " DESC LIMIT 1");
        }
    }

    /**
     * Returns only the nodeID of the nodeType 4 node under the given root, with rootNodeType 3,
     * that has the largest _id. The parent is not checked, so children of every parent under that
     * root compete.
     */
    public static class LatestRootPhotoQuery implements SqlStatement {

        private String rootNodeId;

        public LatestRootPhotoQuery (String rootNodeId) {
            this.rootNodeId = rootNodeId;
        }

        @Override
        public String toSql () {
            return StrUtils.getString (" SELECT ", "nodeID", " FROM ", "Node",
                    " WHERE ", "nodeType", "=", 4,
                    " AND ", "rootNodeID", " ='", escapeSqlLiteral (rootNodeId), "'",
                    " AND ", "rootNodeType", "=", 3,
                    " AND ", "(", "viewSelector" , " & ", ViewSelector.PHOTO.getValue (), ") = ", ViewSelector.PHOTO.getValue (),
                    " ORDER BY ", "_id",
                    " DESC LIMIT 1");
        }
    }

    /**
     * Reads the nodeIndex of the most recently inserted nodeType 4 node under the given parent and
     * root pair. It yields no row when that pair has no such node, so the caller must handle an
     * empty cursor.
     */
    public static class PhotoNodeIndexQuery implements SqlStatement {

        private String rootNodeId;
        private String parentNodeId;

        public PhotoNodeIndexQuery (String rootNodeId, String parentNodeId) {
            this.rootNodeId = rootNodeId;
            this.parentNodeId = parentNodeId;
        }

        @Override
        public String toSql () {
            return StrUtils.getString ("SELECT ", "nodeIndex", " FROM ", "Node",
                    " WHERE ", "nodeType", "=", 4,
                    " AND ", "parentNodeID", "=", "'", escapeSqlLiteral (parentNodeId), "'",
                    " AND ", "parentNodeType", "=", 1,
                    " AND ", "rootNodeID", "=", "'", escapeSqlLiteral (rootNodeId), "'",
                    " AND ", "rootNodeType", "=", 3,
                    " AND ", "(", "viewSelector" , " & ", ViewSelector.PHOTO.getValue (), ") = ", ViewSelector.PHOTO.getValue (),
                    " ORDER BY ", "_id",
                    " DESC LIMIT 1");
        }
    }

    /**
     * Produces only a boolean filter expression, with no SELECT or FROM. It is meant to be used as
     * the WHERE part of a Node query.
     */
    public static class PhotoChildrenOrContextQuery implements SqlStatement {

        private String parentNodeId;

        public PhotoChildrenOrContextQuery (String parentNodeId) {
            this.parentNodeId = parentNodeId;
        }

        @Override
        public String toSql () {
            // The expression matches either the nodeType 1 children of the given id, with
            // parentNodeType 3, or the nodeType 3 node whose own nodeID is that id. The outer
            // parentheses make the viewSelector test apply to both branches.
            return StrUtils.getString ("((", "nodeType", "=", 1,
                    " AND ", "parentNodeType", "=", 3,
                    " AND ", "parentNodeID", " = ", "'", escapeSqlLiteral (parentNodeId), "')",
                    " OR (", "nodeType", "=", 3,
                    " AND ", "nodeID", " = ", "'", escapeSqlLiteral (parentNodeId), "'))",
                    " AND (", "viewSelector" , " & ", ViewSelector.PHOTO.getValue (), ") = ", ViewSelector.PHOTO.getValue ());
        }
    }

    /**
     * Narrows the nodeType 1 children of one parent, with parentNodeType 3, to those whose nodeID
     * appears in the given list. The ids are quoted through getQuotedCSVFromValues rather than
     * escapeSqlLiteral.
     */
    public static class PhotosByNodeIdsQuery implements SqlStatement {

        private String parentNodeId;
        private List<String> nodeIds;

        public PhotosByNodeIdsQuery (String parentNodeId, List<String> nodeIds) {
            this.parentNodeId = parentNodeId;
            this.nodeIds = nodeIds;
        }

        @Override
        public String toSql () {
            return StrUtils.getString (" SELECT * FROM ", "Node",
                    " WHERE ", "nodeType", "=", 1,
                    " AND ", "nodeID", " IN(", StrUtils.getQuotedCSVFromValues (nodeIds), ") AND ",
                    "parentNodeType", "=", 3,
                    " AND ", "parentNodeID", "=", "'", escapeSqlLiteral (parentNodeId), "'",
                    " AND (", "viewSelector" , " & ", ViewSelector.PHOTO.getValue (), ") = ", ViewSelector.PHOTO.getValue());
        }
    }

    /**
     * Returns the newest nodeType 1 child of the given submission, by highest _id, whose InfoType
     * AdditionalInfo value is one of the two barcode codes. Its AdditionalInfo and value columns
     * come back on the same row.
     */
    public static class BarcodeAdditionalInfoQuery implements SqlStatement {

        private String contextRootId;

        public BarcodeAdditionalInfoQuery (String contextRootId) {
            this.contextRootId = contextRootId;
        }

        @Override
        public String toSql () {
            // n.nodeID is re-exposed as n_nodeID because a.* and v.* may bring their own columns
            // with the same name. The two InfoType codes are turned into quoted text with
            // String.valueOf, so the value column is compared as a string here.
            return StrUtils.getString ("SELECT n.*, ", "a", ".*,", "v", ".*,n.", "nodeID", " as n_nodeID FROM (SELECT * FROM ", "Node", " WHERE ", "parentNodeID", "=", "'", escapeSqlLiteral (contextRootId), "' AND ",
                    "parentNodeType", "=", 3,
                    " AND ", "nodeType", "=", 1, " AND ", "(", "viewSelector", " & ", ViewSelector.PHOTO.getValue (), ") = ",  ViewSelector.PHOTO.getValue (),
                    ") as n ", " INNER JOIN ",
                    "AdditionalInfo", " a ON a.", "contextID", "=n_nodeID AND a.",  "contextType", " = ", 1,
                    " AND a.", "contextRootID", "='", escapeSqlLiteral (contextRootId), "'", " AND a.", "contextRootType", "=", 3,
                    " AND a.", "key", "='", "InfoType", "'", " AND (", "a", ".","viewSelector"," & ",
                    ViewSelector.PHOTO.getValue (), ") = ",  ViewSelector.PHOTO.getValue (),
                    " INNER JOIN ", "AdditionalInfoValue", " v ON v.", "additionalInfoID", "=", " a.", "_id", " AND v.", "value", " IN (", "'",
                    String.valueOf(InfoType.Barcode.getIntValue()),"'",
                    ",", "'", String.valueOf(InfoType.BarcodeWithKVPairs.getIntValue ()), "'", ")", " ORDER BY n.",
                    "_id", " DESC LIMIT 1");
        }
    }

    /**
     * Looks up one node by nodeID among photo-hierarchy nodes. These are top-level nodes of type 2
     * or 5 with zero parent and root types, or any node whose parent type is 2 or 5.
     */
    public static class NodeByIdQuery implements SqlStatement {

        private String nodeId;

        public NodeByIdQuery (String nodeId) {
            this.nodeId = nodeId;
        }

        @Override
        public String toSql () {
            // The nodeID and viewSelector tests sit outside the parenthesised type checks and so
            // apply to both branches. A node of a matching type whose nodeID differs is still
            // excluded.
            return StrUtils.getString ("SELECT * FROM ", "Node",
                    " WHERE ",
                    "(((", "nodeType", " = ", 2, " OR ", "nodeType", " = ", 5,
                    ") ", " AND ", "parentNodeType", " = 0 AND ", "rootNodeType", " = 0) ", " OR (", "parentNodeType",
                    " = ", 2, " OR ", "parentNodeType", " = ", 5, "))", " AND ",
                    "(", "viewSelector" , " & ", ViewSelector.PHOTO.getValue (), ") = ",  ViewSelector.PHOTO.getValue (),
                    " AND ", "nodeID","='", escapeSqlLiteral (nodeId), "'");
        }
    }

    /**
     * Fetches the nodeType 3 node with the given nodeID that has the photo view bits. Nodes of
     * other types with the same nodeID are ignored.
     */
    public static class NodeByNodeIdQuery implements SqlStatement {

        private String nodeId;

        public NodeByNodeIdQuery (String nodeId) {
            this.nodeId = nodeId;
        }

        @Override
        public String toSql () {
            return StrUtils.getString ("SELECT * FROM ", "Node",
                    " WHERE ", "nodeID","='", escapeSqlLiteral (nodeId), "'",
                    " AND ", "nodeType", "=", 3,
                    " AND ", "(", "viewSelector" , " & ", ViewSelector.PHOTO.getValue (), ") = ",  ViewSelector.PHOTO.getValue ());
        }
    }

    /**
     * Loads one nodeType 3 node by its integer _id together with all its NodeDetails rows. The
     * LEFT JOIN still returns the node once with null detail columns when it has no details, and
     * otherwise returns one row per detail.
     */
    public static class SubmissionDetailsQuery implements SqlStatement {
        private int submissionId;

        public SubmissionDetailsQuery (int submissionId) {
            this.submissionId = submissionId;
        }

        @Override
        public String toSql () {
            // The node's _id is exposed as submission_id because details.* adds a NodeDetails _id
            // column to the same row.
            return StrUtils.getString (" SELECT submission.*,submission.", "_id", " as ",
                    "submission_id", ", details.* FROM ", " (SELECT * FROM ", "Node", " WHERE ",
                    "nodeType","=", 3, " AND ", "_id", "=", submissionId, " AND ",
                    "(", "viewSelector", " & ", ViewSelector.PHOTO.getValue (), ") = "
                    ,  ViewSelector.PHOTO.getValue (), ") as submission ", " LEFT JOIN ", "NodeDetails", " details ON details.",
                    "nodeRowId", "=","submission.", "_id");
        }
    }

    /**
     * Lists the nodeType 4 nodes under the given parent and root pair with their messageType 9
     * messages and any attachments of those messages. Nodes without such a message are dropped,
     * while a message without attachments is kept with null attachment columns.
     */
    public static class MessageAttachmentQuery implements SqlStatement {

        private String rootNodeId;
        private String parentNodeId;

        public MessageAttachmentQuery (String rootNodeId, String parentNodeId) {
            this.rootNodeId = rootNodeId;
            this.parentNodeId = parentNodeId;
        }

        @Override
        public String toSql () {
            // The n_id, m_id and a_id aliases separate the three _id columns brought in by the
            // n.*, m.* and a.* wildcards. The message must also match the root id with
            // contextRootType 3 and carry the photo view bits.
            return StrUtils.getString ("SELECT n.*,n.", "_id", " as n_id, ",
                    "m.*,m.", "_id", " as m_id, ",
                    "a.", "_id", " as a_id, ", "a.* FROM ",
                    " (SELECT n.* FROM ", "Node" ," n ",
                    "WHERE n.", "nodeType", "=", 4, " AND n.", "parentNodeID", "=", "'", escapeSqlLiteral (parentNodeId), "'", " AND n.",
                    "parentNodeType", "=", 1 , " AND n.", "rootNodeID",
                    "=", "'", escapeSqlLiteral (rootNodeId), "'", " AND n.", "rootNodeType", "=", 3, " AND ",
                    "(n.", "viewSelector" , " & ", ViewSelector.PHOTO.getValue (), ") = ",  ViewSelector.PHOTO.getValue (),
                    " ) as n ",
                    " INNER JOIN ", "Message", " m ", " ON m.",  "contextID",
                    "=", "n.", "nodeID", " AND ", " m.", "contextType", "=", 4, " AND ", " m.",
                    "contextRootID", "=", "'", escapeSqlLiteral (rootNodeId), "'",
                    " AND m.", "contextRootType", "=", 3, " AND ", "(m.", "viewSelector" , " & ", ViewSelector.PHOTO.getValue (), ") = ",  ViewSelector.PHOTO.getValue (),
                    " AND m.", "messageType", "=", 9,
                    " LEFT JOIN ", "Attachment", " a ", "ON a.", "messageID", "=m.", "_id",
                    " ORDER BY n.", "nodeIndex");
        }
    }

    /**
     * Selects every nodeType 4 node under the given root with rootNodeType 3, across all parents,
     * ordered by nodeIndex.
     */
    public static class ChildPhotosByRootQuery implements SqlStatement {

        private String rootNodeId;

        public ChildPhotosByRootQuery (String rootNodeId) {
            this.rootNodeId = rootNodeId;
        }

        @Override
        public String toSql () {
            return StrUtils.getString (" SELECT * FROM ", "Node",
                    " WHERE ","nodeType", "=",  4, " AND ", "rootNodeID", " ='", escapeSqlLiteral (rootNodeId), "'",
                    " AND ", "rootNodeType", "=", 3,
                    " AND ", "(", "viewSelector" , " & ", ViewSelector.PHOTO.getValue (), ") = ",  ViewSelector.PHOTO.getValue (),
                    " ORDER BY ", "nodeIndex");
        }
    }


    /**
     * Returns the nodeType 1 children of the given parent, with parentNodeType 3, joined to their
     * InfoType AdditionalInfo and value rows when the value is one of the four photo or barcode
     * codes. There is no LIMIT, so a child with several matching values appears once per value.
     */
    public static class PhotoInfoValuesQuery implements SqlStatement {
        private String parentNodeId;

        public PhotoInfoValuesQuery (String parentNodeId) {
            this.parentNodeId = parentNodeId;
        }

        @Override
        public String toSql () {
            // The same parent id is used both as parentNodeID on the node and as contextRootID on
            // AdditionalInfo, so info entries filed under another root are not matched.
            return StrUtils.getString ("SELECT n.*, ", "a", ".*,", "v", ".*,n.", "nodeID", " as n_nodeID FROM (SELECT * FROM ", "Node", " WHERE ", "parentNodeID", "=", "'", escapeSqlLiteral (parentNodeId), "' AND ",
                    "parentNodeType", "=", 3,
                    " AND ", "nodeType", "=", 1, " AND ", "(", "viewSelector", " & ", ViewSelector.PHOTO.getValue (), ") = ",  ViewSelector.PHOTO.getValue (),
                    ") as n ", " INNER JOIN ",
                    "AdditionalInfo", " a ON a.", "contextID", "=n_nodeID AND a.", "contextType", " = ", 1,
                    " AND a.", "contextRootID", "='", escapeSqlLiteral (parentNodeId), "'", " AND a.", "contextRootType", "=", 3,
                    " AND a.", "key", "='", "InfoType", "'", " AND (", "a", ".", "viewSelector", " & ",
                    ViewSelector.PHOTO.getValue (), ") = ",  ViewSelector.PHOTO.getValue (),
                    " INNER JOIN ", "AdditionalInfoValue", " v ON v.", "additionalInfoID", "=", " a.", "_id", " AND v.", "value", " IN (", "'",
                    String.valueOf(InfoType.Photo.getIntValue()),"'",
                    ",", "'", String.valueOf(InfoType.PhotoWithKVPairs.getIntValue()),"'", ",", "'",
                    String.valueOf(InfoType.Barcode.getIntValue()), "'", ",", "'",  String.valueOf(InfoType.BarcodeWithKVPairs.getIntValue ()), "'", ")");
        }
    }

    /**
     * Selects the nodeType 1 children of a parent, with parentNodeType 3, ordered by nodeIndex.
     */
    public static class PhotoItemsByParentQuery implements SqlStatement {

        private String parentNodeId;

        public PhotoItemsByParentQuery (String parentNodeId) {
            this.parentNodeId = parentNodeId;
        }

        @Override
        public String toSql () {
            return StrUtils.getString (" SELECT item.* FROM ", "Node",
                    " AS item ",
                    "WHERE ", "item.", "parentNodeID", "=", "'", escapeSqlLiteral (parentNodeId), "'",
                    " AND ", "nodeType", " = ", 1, " AND ", "parentNodeType", " = ", 3,
                    " AND ", "(", "viewSelector" , " & ", ViewSelector.PHOTO.getValue (), ") = ",  ViewSelector.PHOTO.getValue(),
                    " ORDER BY item.", "nodeIndex");
        }
    }

    /**
     * Selects the submission node, its items and its photos in one result.
     */
    public static class SubmissionUnionQuery implements SqlStatement {

        /**
         * nodeID of the submission; it is matched as its own nodeID, as its items' parentNodeID
         * and as its photos' rootNodeID.
         */
        private String nodeId;

        public SubmissionUnionQuery (String nodeId) {
            this.nodeId = nodeId;
        }

        @Override
        public String toSql () {
            // UNION ALL keeps duplicates and needs the three branches to return the same Node
            // columns, which item.* and photo.* provide. The final ORDER BY applies to the
            // combined rows. By nodeType, items (1) come first, then the submission (3), then
            // photos (4), each group sorted by nodeIndex. The item branch does not check
            // parentNodeType.
            return StrUtils.getString ("SELECT submission.* FROM ", "Node", " AS submission ",
                    "WHERE ", "submission.", "nodeID", "=", "'", escapeSqlLiteral (nodeId), "'",
                    " AND submission.", "nodeType", "=", 3 ,  " AND ", "(", "viewSelector" , " & ", ViewSelector.PHOTO.getValue (), ") = ",  ViewSelector.PHOTO.getValue (),
                    " UNION ALL", " SELECT item.* FROM ",
                    "Node", " AS item ",
                    "WHERE ", "(item.", "parentNodeID", "=", "'", escapeSqlLiteral (nodeId), "'",
                    " AND item.", "nodeType",
                    "=", 1, " AND ", "(", "viewSelector" , " & ", ViewSelector.PHOTO.getValue (), ") = ",  ViewSelector.PHOTO.getValue (), ")",
                    " UNION ALL",
                    " SELECT photo.* FROM ", "Node", " AS photo ",
                    "WHERE ", "(photo.", "rootNodeID", "=", "'", escapeSqlLiteral (nodeId), "'",
                    " AND photo.", "nodeType",
                    "=", 4, " AND ", "(", "viewSelector" , " & ", ViewSelector.PHOTO.getValue (), ") = ",  ViewSelector.PHOTO.getValue (), ")",
                    " ORDER BY ", "nodeType", ",", "nodeIndex");
        }
    }


    /**
     * Finds nodeType 3 nodes whose SentStatus detail equals the value from getSendingStatus. Each
     * match returns the node columns and that detail row.
     */
    public static class SendingPhotoSubmissionsQuery implements NodeDetailsContract, SqlStatement {

        @Override
        public String toSql () {
            return StrUtils.getString (" SELECT s.*,s._ID as node_ID ,d.* ",
                    "FROM (SELECT * FROM ", "Node", " WHERE ", "nodeType","=", 3,
                    " AND ", "(", "viewSelector", " & ", ViewSelector.PHOTO.getValue (), ") = "
                    ,  ViewSelector.PHOTO.getValue (), ") as s",
                    " INNER JOIN ( SELECT * FROM ", "NodeDetails", " WHERE ",
                    "key", "='", NodeDetailKey.SentStatus,"' AND ", "value", "='", getSendingStatus ().toString(), "') d ON d.", "nodeRowId", "=", "s.", "_id");
        }

        /**
         * Package-private, so a subclass in this package can target another status while reusing
         * the SQL text.
         */
        SentStatus getSendingStatus () { return SentStatus.Sending; }
    }

    /**
     * Checks whether the node row with the given _id has a SubmissionType detail equal to
     * KeyValuePair. A non-empty result means it does.
     */
    public static class KeyValueSubmissionQuery implements NodeDetailsContract, SqlStatement {

        private int nodeRowId;

        public KeyValueSubmissionQuery (int nodeRowId) {
            this.nodeRowId = nodeRowId;
        }

        @Override
        public String toSql () {
            return StrUtils.getString (" SELECT * FROM ", "NodeDetails", " WHERE ",
                    "nodeRowId", "=", nodeRowId, "", " AND ",
                    "key", "='", NodeDetailKey.SubmissionType,"'", " AND ",
                    "value", "='", SubmissionType.KeyValuePair.toString(),"'");
        }
    }

    /**
     * Checks whether the node row with the given _id currently has a SentStatus detail of Sending.
     */
    public static class SendingStatusQuery implements NodeDetailsContract, SqlStatement {
        private int nodeRowId;

        public SendingStatusQuery (int nodeRowId) {
            this.nodeRowId = nodeRowId;
        }

        @Override
        public String toSql () {
            return StrUtils.getString (" SELECT * FROM ", "NodeDetails", " WHERE ",
                    "nodeRowId", "=", nodeRowId, "", " AND ",
                    "key", "='", NodeDetailKey.SentStatus, "' AND ",
                    "value", "='", SentStatus.Sending.toString(), "'");
        }
    }


    /**
     * Shared by CorruptStatusQuery and FailedStatusQuery. It rewrites the SentStatus detail of one
     * nodeType 3 node to the given status, but only while that detail still reads Sending.
     */
    private static class StatusUpdateQuery implements SqlStatement {
        private String nodeId;
        private SentStatus status;

        StatusUpdateQuery (String nodeId, SentStatus status) {
            this.nodeId = nodeId;
            this.status = status;
        }

        @Override
        public String toSql () {
            // The update selects NodeDetails rows by _id through a subquery because a plain UPDATE
            // of NodeDetails cannot refer to Node columns such as nodeID and nodeType. A node
            // whose status is already Sent, NotSent or anything other than Sending keeps its
            // value.
            return StrUtils.getString (
                    "UPDATE ", "NodeDetails", " ",
                    "SET ", "value","='",status.toString(),"' ",
                    "WHERE ", "_id"," IN (",
                    "SELECT nd.", "_id"," FROM ",
                    "Node"," AS n ",
                    "INNER JOIN ", "NodeDetails"," AS nd ",
                    "ON ","nd.", "nodeRowId","=n.", "_id",
                    " WHERE ", "nodeID","='", escapeSqlLiteral (nodeId), "'",
                    " AND ", "nodeType", "=", 3,
                    " AND ", "(", "viewSelector", " & ",ViewSelector.PHOTO.getValue(), ") = ", ViewSelector.PHOTO.getValue(),
                    " AND ", "key","='",NodeDetailKey.SentStatus.toString(),"'",
                    " AND ", "value","='",SentStatus.Sending.toString(),"'",")"
                    );
        }
    }


    /**
     * Renders the update that marks a Sending submission as Corrupt.
     */
    public static class CorruptStatusQuery implements SqlStatement {
        private String nodeId;

        public CorruptStatusQuery (String nodeId) {
            this.nodeId = nodeId;
        }

        @Override
        public String toSql () {
            return new StatusUpdateQuery(nodeId, SentStatus.Corrupt).toSql ();
        }
    }

    /**
     * Renders the update that marks a Sending submission as Failed.
     */
    public static class FailedStatusQuery implements SqlStatement {
        private String nodeId;

        public FailedStatusQuery (String nodeId) {
            this.nodeId = nodeId;
        }

        @Override
        public String toSql () {
            return new StatusUpdateQuery(nodeId, SentStatus.Failed).toSql ();
        }
    }

    /**
     * Returns distinct nodeIDs of nodeType 3 nodes whose SentStatus is anything but NotSent and
     * whose SubmissionType matches the given type, with optional paging.
     */
    public static class SubmittedNodeIdsQuery implements SqlStatement {
        private SubmissionType submissionType;
        private IBaseQueryParameters pagingParams;

        public SubmittedNodeIdsQuery (SubmissionType submissionType, IBaseQueryParameters pagingParams) {
            this.submissionType = submissionType;
            this.pagingParams = pagingParams;
        }

        /**
         * Paging applies only when params are present, the page size is positive and the page
         * index is zero or more. Otherwise the suffix is empty and every matching id is returned
         * in no set order.
         */
        private String pagingSuffix() {
            if (pagingParams == null ||
                    pagingParams.getPageSize () <= 0 ||
                    pagingParams.getPageIndex () < 0) {
                return  "";
            } else {
                // With paging, an extra inner join on the Timestamp detail sorts newest first and
                // drops nodes that lack a Timestamp row. The offset is pageIndex times pageSize,
                // so index 2 with size 20 renders LIMIT 20 OFFSET 40 and skips the first 40 rows.
                return StrUtils.getString (" INNER JOIN (SELECT * FROM ", "NodeDetails", " WHERE ", "key", " ='", NodeDetailKey.Timestamp, "')",
                        " as time ", " ON time.", "nodeRowId", "=", "s.", "_id",
                        " ORDER BY time.value DESC ",
                        " LIMIT ", pagingParams.getPageSize(),
                        " OFFSET ", pagingParams.getPageIndex() * pagingParams.getPageSize ());
            }
        }

        @Override
        public String toSql () {
            // DISTINCT collapses repeats that appear when a node has more than one matching
            // status, type or timestamp row. The submission type is written between quotes through
            // its string form.
            return StrUtils.getString (" SELECT DISTINCT ", "nodeID", " FROM (",
                    " SELECT * FROM ", "Node",
                    " WHERE ", "nodeType", "=", 3,
                    " AND ", "(", "viewSelector", " & ", ViewSelector.PHOTO.getValue (), ") = ",  ViewSelector.PHOTO.getValue (),
                    ") as s",
                    " INNER JOIN ( SELECT * FROM ", "NodeDetails",
                    " WHERE ", "key", "='", NodeDetailKey.SentStatus, "' AND ", "value", "!='",  SentStatus.NotSent.toString (), "'",
                    ") as status ", " ON status.", "nodeRowId", "=", "s.", "_id",
                    " INNER JOIN (", "SELECT * FROM ", "NodeDetails", " WHERE ", "key", "='", NodeDetailKey.SubmissionType.toString(), "' AND ",
                    "value","='", submissionType,"')", " as type " + " ON type.", "nodeRowId", "=", "s.", "_id",
                    pagingSuffix()
            );
        }
    }

    /**
     * Lists invoice submissions not yet sent: nodeType 3 nodes whose SentStatus is NotSent and
     * whose SubmissionType is Invoice, returned with both joined detail rows.
     */
    public static class NotSentInvoiceQuery implements SqlStatement {
        @Override
        public String toSql () {
            return StrUtils.getString (" SELECT s.*,",
                    "status.*, type.* FROM (",
                    " SELECT * FROM ", "Node",
                    " WHERE ", "nodeType","=", 3,
                    "  AND ", "(", "viewSelector", " & ", ViewSelector.PHOTO.getValue (), ") = "
                    ,  ViewSelector.PHOTO.getValue (), ")", " as s",
                    " INNER JOIN ( SELECT * FROM ", "NodeDetails", " WHERE ",
                    "key", "='", NodeDetailKey.SentStatus,"' AND ", "value", "='", SentStatus.NotSent.toString () , "'",
                    ") as status " + "ON status.", "nodeRowId", "=", "s.", "_id",
                    " INNER JOIN (", "SELECT * FROM ", "NodeDetails", " WHERE ", "key", "='", NodeDetailKey.SubmissionType.toString(), "' AND ",
                    "value","='", SubmissionType.Invoice.toString(),"') as type "+
                            " ON type.", "nodeRowId", "=", "s.", "_id");
        }
    }
}
