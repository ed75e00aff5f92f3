/*
 * Translates between Node objects and rows of the node table, in both directions. toContentValues
 * turns a Node into column values for writing, and readNode rebuilds a Node from the current
 * cursor row. Both use the same column names, and the node's index is stored under "nodeIndex".
 * The untyped overrides let the generic EntityMapper machinery reach these typed methods.
 */
package ish.de.ibm.com.bluepostboxsdk.database.node;

import android.content.ContentValues;
import android.database.Cursor;

import ish.de.ibm.com.bluepostboxsdk.database2.NodeContract;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.EntityMapper;
import ish.de.ibm.com.bluepostboxsdk.utils.DeletableBy;

public class NodeMapper extends EntityMapper implements NodeContract {

    /**
     * Every field except the row id is copied. deletableBy is stored as its int value, so a node
     * whose getDeletableBy returns null makes this throw a NullPointerException.
     */
    public ContentValues toContentValues(Node o) {
        ContentValues values = new ContentValues();
        values.put("receivedDataID", o.getReceivedDataID());
        values.put("nodeID", o.getNodeID());
        values.put("nodeType", o.getNodeType());
        values.put("parentNodeID", o.getParentNodeID());
        values.put("parentNodeType", o.getParentNodeType());
        values.put("rootNodeID", o.getRootNodeID());
        values.put("rootNodeType", o.getRootNodeType());
        values.put("nodeIndex", o.getIndex());
        values.put("referenceNodeID", o.getReferenceNodeID());
        values.put("referenceNodeType", o.getReferenceNodeType());
        values.put("viewSelector", o.getViewSelector());
        values.put("deletableBy", o.getDeletableBy().getValue());
        return values;
    }

    /**
     * Untyped entry point required by EntityMapper; passing anything other than a Node throws
     * ClassCastException.
     */
    @Override
    public ContentValues toContentValues(Object o) {
        return toContentValues((Node)o);
    }

    /**
     * Columns are looked up by name with getColumnIndexOrThrow, so a cursor missing any of them
     * throws IllegalArgumentException instead of yielding a partially filled node.
     */
    public Node readNode(Cursor cursor) {
        // "_id" is read here but never written by toContentValues.
        int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        int receivedDataId = cursor.getInt(cursor.getColumnIndexOrThrow("receivedDataID"));
        String nodeId = cursor.getString(cursor.getColumnIndexOrThrow("nodeID"));
        int nodeType = cursor.getInt(cursor.getColumnIndexOrThrow("nodeType"));
        String parentNodeId = cursor.getString(cursor.getColumnIndexOrThrow("parentNodeID"));
        int parentNodeType = cursor.getInt(cursor.getColumnIndexOrThrow("parentNodeType"));
        String rootNodeId = cursor.getString(cursor.getColumnIndexOrThrow("rootNodeID"));
        int rootNodeType = cursor.getInt(cursor.getColumnIndexOrThrow("rootNodeType"));
        int nodeIndex = cursor.getInt(cursor.getColumnIndexOrThrow("nodeIndex"));
        String refNodeID = cursor.getString(cursor.getColumnIndexOrThrow("referenceNodeID"));
        int refNodeType = cursor.getInt(cursor.getColumnIndexOrThrow("referenceNodeType"));
        int viewSelector = cursor.getInt(cursor.getColumnIndexOrThrow("viewSelector"));
        int deletableBy = cursor.getInt(cursor.getColumnIndexOrThrow("deletableBy"));

        Node node = new Node();
        node.setId(id);
        node.setReceivedDataID(receivedDataId);
        node.setNodeID(nodeId);
        node.setNodeType(nodeType);
        node.setParentNodeID(parentNodeId);
        node.setParentNodeType(parentNodeType);
        node.setRootNodeID(rootNodeId);
        node.setRootNodeType(rootNodeType);
        node.setIndex(nodeIndex);
        node.setReferenceNodeID(refNodeID);
        node.setReferenceNodeType(refNodeType);
        node.setViewSelector(viewSelector);
        // The stored int goes back through DeletableBy.valueOf, mirroring getValue on the write
        // side.
        node.setDeletableBy(DeletableBy.valueOf(deletableBy));

        return node;
    }

    /**
     * Untyped counterpart of readNode, used by EntityMapper callers.
     */
    @Override
    public Object read(Cursor cursor) {return readNode(cursor);}
}
