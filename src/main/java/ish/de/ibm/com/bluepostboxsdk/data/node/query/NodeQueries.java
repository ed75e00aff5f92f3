/*
 * Groups SELECT builders over the Node table that walk fixed type layers of a node tree by
 * comparing nodeType, parentNodeType and rootNodeType against literal numbers. Every string id
 * goes through escape before it is placed between single quotes, and quotedList applies the same
 * rule to exclusion lists. Several builders OR together clauses that each describe one layer and
 * then filter by the PHOTO view-selector bit. They order by nodeType and nodeIndex, so rows come
 * grouped by layer and in stored order within each layer.
 */
package ish.de.ibm.com.bluepostboxsdk.data.node.query;

import ish.de.ibm.com.bluepostboxsdk.database2.NodeContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

import java.util.List;

public class NodeQueries {

    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Produces a comma-separated list of quoted literals, e.g. [a, b'c] gives 'a','b''c'. A comma
     * goes before each element except the first, and an empty list gives an empty string, which is
     * why callers drop the NOT IN clause for null or empty lists.
     */
    private static String quotedList(List<String> values) {
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            if (sb.length() > 0)
                sb.append(",");
            sb.append("'").append(escape(value)).append("'");
        }
        return sb.toString();
    }

    /**
     * Selects two layers at once: direct children of parentNodeId that have a type 3 parent and
     * are themselves type 1, and type 4 rows that have parentNodeId as their root and a type 1
     * parent.
     */
    public static class PhotoChildNodesQuery implements SqlStatement {

        private String parentNodeId;
        private List<String> excludedIds;
        private List<String> excludedRootIds;

        public PhotoChildNodesQuery(String parentNodeId, List<String> excludedIds, List<String> excludedRootIds) {
            this.parentNodeId = parentNodeId;
            this.excludedIds = excludedIds;
            this.excludedRootIds = excludedRootIds;
        }

        /**
         * Each exclusion list applies only to its own half of the OR: excludedIds filters the
         * direct children and excludedRootIds the rooted rows.
         */
        private String childClause() {
            return StrUtils.getString(
                    "(",
                    CollectionUtils.isNullOrEmpty(excludedIds) ? "" : StrUtils.getString("nodeID", " NOT IN (", quotedList(excludedIds), ") AND "),
                    "parentNodeID", " = '", escape(parentNodeId), "' AND ",
                    "parentNodeType", " = ", 3, " AND ",
                    "nodeType", " = ", 1,
                    ")");
        }

        private String rootClause() {
            return StrUtils.getString(
                    "(",
                    CollectionUtils.isNullOrEmpty(excludedRootIds) ? "" : StrUtils.getString("nodeID", " NOT IN (", quotedList(excludedRootIds), ") AND "),
                    "rootNodeID", "='", escape(parentNodeId), "'", " AND ",
                    "rootNodeType", " = ", 3, " AND ",
                    "parentNodeType", " = ", 1, " AND ",
                    "nodeType", "=", 4,
                    ")");
        }

        @Override
        public String toSql() {
            // The outer parentheses keep the OR from binding to the PHOTO check, and ordering by
            // nodeType lists the type 1 children before the type 4 rows.
            return StrUtils.getString("SELECT * FROM ", "Node",
                    " WHERE (",
                    childClause(),
                    " OR ",
                    rootClause(),
                    ")",
                    " AND ", "(", "viewSelector", " & ", ViewSelector.PHOTO.getValue(), ")", " = ", ViewSelector.PHOTO.getValue(),
                    " ORDER BY ",
                    "nodeType", ",",
                    "nodeIndex");
        }
    }

    /**
     * Selects the type 7 rows of one root of type 3 that sit under a specific type 6 parent;
     * RootNodesOfTypeQuery is the same query without the parent id.
     */
    public static class ParentNodesQuery implements SqlStatement {

        private String rootNodeId;
        private String parentNodeId;

        public ParentNodesQuery(String rootNodeId, String parentNodeId) {
            this.rootNodeId = rootNodeId;
            this.parentNodeId = parentNodeId;
        }

        @Override
        public String toSql() {
            return StrUtils.getString(" SELECT * FROM ", "Node", " WHERE ", "(", "nodeType", "=", 7, " AND ",
                    "rootNodeID", "='", escape(rootNodeId), "'", " AND ",
                    "rootNodeType", " = ", 3, " AND ",
                    "parentNodeType", " = ", 6, " AND ",
                    "parentNodeID", "='", escape(parentNodeId), "')");
        }
    }

    /**
     * Returns every type 7 row of the root whose parent is type 6, across all parents; there is no
     * view-selector filter and no ORDER BY, so the query leaves row order undefined.
     */
    public static class RootNodesOfTypeQuery implements SqlStatement {

        private String rootNodeId;

        public RootNodesOfTypeQuery(String rootNodeId) {
            this.rootNodeId = rootNodeId;
        }

        @Override
        public String toSql() {
            return StrUtils.getString(" SELECT * FROM ", "Node", " WHERE ", "nodeType", "=", 7,
                    " AND ",
                    "rootNodeID", "='", escape(rootNodeId), "'", " AND ",
                    "rootNodeType", " = ", 3, " AND ",
                    "parentNodeType", " = ", 6);
        }
    }

    /**
     * Selects the type 4 rows of a root whose parent is the given type 1 node, minus any ids in
     * excludedIds. This is the same layer as the second half of PhotoChildNodesQuery, but without
     * the PHOTO filter.
     */
    public static class RootChildNodesExcludingQuery implements SqlStatement {
        private String rootNodeId;
        private String parentNodeId;
        private List<String> excludedIds;

        public RootChildNodesExcludingQuery(String rootNodeId, String parentNodeId, List<String> excludedIds) {
            this.rootNodeId = rootNodeId;
            this.parentNodeId = parentNodeId;
            this.excludedIds = excludedIds;
        }

        @Override
        public String toSql() {
            return StrUtils.getString(" SELECT * FROM ", "Node",
                    " WHERE ",
                    CollectionUtils.isNullOrEmpty(excludedIds) ? "" : StrUtils.getString("nodeID", " NOT IN (", quotedList(excludedIds), ") AND "),
                    "rootNodeID", "='", escape(rootNodeId), "'", " AND ",
                    "rootNodeType", " = ", 3, " AND ",
                    "parentNodeType", " = ", 1, " AND ",
                    "parentNodeID", "=", "'", escape(parentNodeId), "'",
                    " AND ",
                    "nodeType", "=", 4);
        }
    }

    /**
     * Selects the type 6 rows of a root whose parent is the given type 5 node, with no
     * view-selector filter.
     */
    public static class RootChildNodesQuery implements SqlStatement {

        private String rootNodeId;
        private String parentNodeId;

        public RootChildNodesQuery(String rootNodeId, String parentNodeId) {
            this.rootNodeId = rootNodeId;
            this.parentNodeId = parentNodeId;
        }

        @Override
        public String toSql() {
            return StrUtils.getString("SELECT * FROM ", "Node", " WHERE ", "rootNodeID", "='", escape(rootNodeId), "'",
                    " AND ",
                    "rootNodeType", " = ", 3, " AND ",
                    "parentNodeType", " = ", 5, " AND ",
                    "parentNodeID", "=", "'", escape(parentNodeId), "'",
                    " AND ",
                    "nodeType", "=", 6);
        }
    }

    /**
     * Two-step lookup. The subquery collects referenceNodeID values from type 7 rows under the
     * given type 6 parent whose referenced type is 4. The outer query then returns the type 4 rows
     * of the same root whose nodeID is in that set. Repeating the root conditions outside stops a
     * reference from resolving to a row of another root that shares the nodeID.
     */
    public static class ReferencedNodesQuery implements NodeContract, SqlStatement {
        private String rootNodeId;
        private String parentNodeId;

        public ReferencedNodesQuery(String rootNodeId, String parentNodeId) {
            this.rootNodeId = rootNodeId;
            this.parentNodeId = parentNodeId;
        }

        @Override
        public String toSql() {
            // selects the nodes referenced by the matching child nodes
            return StrUtils.getString(" SELECT *",
                    " FROM ", "Node",
                    " WHERE ",
                    "nodeID", " IN ( SELECT ",
                    "referenceNodeID",
                    " FROM ", "Node",
                    " WHERE ",
                    "rootNodeID", " ='", escape(rootNodeId), "' AND ",
                    "rootNodeType", " = ", 3, " AND ",
                    "parentNodeID", "='", escape(parentNodeId), "' AND ",
                    "parentNodeType", " = ", 6, " AND ",
                    "nodeType", "= ", 7, " AND ",
                    "referenceNodeType", " = ", 4,
                    ")",
                    " AND ",
                    "nodeType", "=", 4,
                    " AND ",
                    "rootNodeID", "='", escape(rootNodeId), "' AND ",
                    "rootNodeType", "=", 3);
        }
    }

    /**
     * Loads a subtree for one target id as four OR-ed layers: the target itself as type 3, its
     * type 5 children, type 6 rows under type 5 parents, and type 7 rows under type 6 parents. The
     * last two layers are found through rootNodeID rather than a parent id.
     */
    public static class ContainerChildrenQuery implements SqlStatement {

        private String targetId;

        public ContainerChildrenQuery(String targetId) {
            this.targetId = targetId;
        }

        /**
         * Shared by the two rooted layers, so they differ only in the parent and node type pair,
         * (5, 6) or (6, 7).
         */
        private String typedRootClause(int parentType, int nodeType) {
            return StrUtils.getString("(",
                    "rootNodeID", "='", escape(targetId), "'", " AND ",
                    "rootNodeType", " = ", 3, " AND ",
                    "parentNodeType", " = ", parentType, " AND ",
                    "nodeType", "=", nodeType,
                    ")");
        }

        private String nodeClause() {
            return StrUtils.getString("(",
                    "nodeID", "='", escape(targetId), "'", " AND ",
                    "nodeType", "=", 3,
                    ")");
        }

        private String parentClause() {
            return StrUtils.getString("(",
                    "parentNodeID", "='", escape(targetId), "'", " AND ",
                    "nodeType", " = ", 5, " AND ",
                    "parentNodeType", " = ", 3,
                    ")");
        }

        private String containerClause() {
            return typedRootClause(5, 6);
        }

        private String itemClause() {
            return typedRootClause(6, 7);
        }

        @Override
        public String toSql() {
            // Sorting by nodeType returns the layers in the order 3, 5, 6, 7, so each parent layer
            // comes before the layer below it.
            return StrUtils.getString("SELECT * FROM ", "Node",
                    " WHERE (",
                    nodeClause(),
                    " OR ",
                    parentClause(),
                    " OR ",
                    containerClause(),
                    " OR ",
                    itemClause(),
                    ")",
                    " AND ", "(", "viewSelector", " & ", ViewSelector.PHOTO.getValue(), ")", " = ", ViewSelector.PHOTO.getValue(),
                    " ORDER BY ",
                    "nodeType", ",",
                    "nodeIndex");
        }
    }

}
