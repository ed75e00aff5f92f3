package ish.de.ibm.com.bluepostboxsdk.database.node;

import android.database.SQLException;

import ish.de.ibm.com.bluepostboxsdk.data.node.query.FilteredNodeByIdQuery;
import ish.de.ibm.com.bluepostboxsdk.data.node.query.SubmissionNodeByIdQuery;
import ish.de.ibm.com.bluepostboxsdk.data.node.query.NodeByIdAndParentRootQuery;
import ish.de.ibm.com.bluepostboxsdk.data.node.query.NodeByIdAndSelectorQuery;
import ish.de.ibm.com.bluepostboxsdk.data.node.query.NodeByIdQuery;
import ish.de.ibm.com.bluepostboxsdk.data.node.query.NodeByRootAndSelectorQuery;
import ish.de.ibm.com.bluepostboxsdk.data.node.query.PhotoQueries;
import ish.de.ibm.com.bluepostboxsdk.db.selection.ViewMaskSelection;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.GenericDao;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

/**
 * DAO for the Node table, with rows converted by NodeMapper.
 */
public class NodeDao extends GenericDao<Node> {

    protected NodeDao() {
        // Each DAO instance gets its own NodeMapper.
        super(new NodeMapper());
    }

    @Override
    protected String getTableName() {
        // Every query and delete issued through GenericDao targets this table name.
        return "Node";
    }

    /**
     * Finds the submission node (node type 3) with the given node id.
     */
    public Node findSubmissionNode(String nodeId) {
        // This uses SubmissionNodeByIdQuery, not the NodeByIdQuery used by findNodeByDocumentId, so
        // the two ID lookups are not interchangeable.
        SubmissionNodeByIdQuery query = new SubmissionNodeByIdQuery(nodeId);
        return queryFirst(query);
    }

    /**
     * Finds a single node for the given parent node.
     *
     * @param parentIdentifier The parent guid.
     * @return The found Node
     */
    public Node findNodeByParentId(String parentIdentifier) {
        PhotoQueries.NodeByIdQuery query = new PhotoQueries.NodeByIdQuery(parentIdentifier);
        return queryFirst(query);
    }

    /**
     * Query a node by node id and viewSelector.
     *
     * @param nodeID       The node guid.
     * @param viewSelector The viewSelector of the node.
     * @return The found Node or null otherwise.
     */
    public Node findNode(String nodeID, int viewSelector) {
        // The node ID and the int view selector are both part of the match.
        NodeByIdAndSelectorQuery query = new NodeByIdAndSelectorQuery(nodeID, viewSelector);
        return queryFirst(query);
    }

    /**
     * Select node from NodeDB by parent and root.
     *
     * @param nodeID            the node id.
     * @param nodeType          the type of the node.
     * @param parentNodeId      the parent node id.
     * @param parentNodeType    the parent node type.
     * @param rootNodeId        the root node id.
     * @param rootNodeType      the root node type.
     * @return parent or null.
     */
    public Node findNodeByParentAndRoot(
            String nodeID,
            int nodeType,
            String parentNodeId,
            int parentNodeType,
            String rootNodeId,
            int rootNodeType) {
        NodeByIdAndParentRootQuery query =
                new NodeByIdAndParentRootQuery(
                        nodeID,
                        nodeType,
                        parentNodeId,
                        parentNodeType,
                        rootNodeId,
                        rootNodeType);
        return queryFirst(query);
    }

    /**
     * Select node from NodeDB by parent and root.
     *
     * @param nodeID            the node id.
     * @param nodeType          the type of the node.
     * @param parentNodeID      the parent node id.
     * @param parentNodeType    the parent node type.
     * @param rootNodeID        the root node id.
     * @param rootNodeType      the root node type.
     * @param viewSelector      the nodes view selector
     * @return parent or null.
     */
    public Node findNodeByParentAndRootWithViewSelector(
            String nodeID,
            int nodeType,
            String parentNodeID,
            int parentNodeType,
            String rootNodeID,
            int rootNodeType,
            ViewSelector viewSelector) {
        // Unlike findNodeByParentAndRoot, this variant also filters by the ViewSelector enum.
        FilteredNodeByIdQuery query =
                new FilteredNodeByIdQuery(
                        nodeID,
                        nodeType,
                        parentNodeID,
                        parentNodeType,
                        rootNodeID,
                        rootNodeType,
                        viewSelector
                );
        return queryFirst(query);
    }

    /**
     * Query a node by middle node id and viewSelector.
     *
     * @param middleNodeID The middle node guid.
     * @param viewSelector The viewSelector of the node.
     * @return The found Node or null otherwise.
     */
    public Node findNodeWithViewSelector(
            String middleNodeID,
            int middleNodeType,
            String rootNodeID,
            int rootNodeType,
            ViewSelector viewSelector) {
        // No parent ID or type is given; the match uses only the middle node, the root and the
        // selector.
        NodeByRootAndSelectorQuery query =
                new NodeByRootAndSelectorQuery(
                        middleNodeID,
                        middleNodeType,
                        rootNodeID,
                        rootNodeType,
                        viewSelector
                );
        return queryFirst(query);
    }

    /**
     * Finds the node by row id.
     *
     * @param rowId the id of in the database.
     * @return the node instance or null if no node was found for this rowid.
     */
    public Node getNodeByRowId(int rowId) {
        return findById(rowId);
    }

    /**
     * Deletes only nodes which matching the given view selector
     *
     * @param viewSelector the view selector mast belong to.
     * @return the number of deleted nodes
     */
    public int deleteNodesByViewSelector(int viewSelector) {
        // tag is the logging tag inherited from GenericDao.
        LoggingUtil.debug(tag, ".deleteByViewSelector() entered.");
        // The selection is built from viewSelector, and the returned count is the number of rows
        // deleteWhere removed.
        ViewMaskSelection selection = new ViewMaskSelection(viewSelector);
        return deleteWhere(selection);
    }

    /**
     * This stores a node in the node table
     * @param node the node to store
     * @return the result of the insert as int
     * @throws SQLException
     */
    public int saveNode(Node node) throws SQLException {
        // The long result of insert is narrowed to int, so values above Integer.MAX_VALUE would
        // wrap.
        return (int) insert(node);
    }

    /**
     * This method finds the node by node id from node table.
     * @param nodeId the node id
     * @return the found Node
     */
    public Node findNodeByDocumentId( String nodeId){
        // Matches on the node ID alone, with no view selector, parent or root.
        NodeByIdQuery query = new NodeByIdQuery(nodeId);
        return queryFirst(query);
    }
}
