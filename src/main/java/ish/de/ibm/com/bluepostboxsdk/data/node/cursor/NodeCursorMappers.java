/*
 * Turns the current row of an Android Cursor into a Node through three CursorReader
 * implementations that differ in how many columns they expect. One reads only nodeIndex, one reads
 * only nodeID, and one reads seven columns into a fully populated Node. Each read call looks up
 * columns by name on the row the cursor already points at. The caller therefore positions and
 * advances the cursor, and picks the mapper that matches the columns its query selected.
 */
package ish.de.ibm.com.bluepostboxsdk.data.node.cursor;

import android.database.Cursor;

import ish.de.ibm.com.bluepostboxsdk.database2.NodeContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.CursorReader;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;

public class NodeCursorMappers {

    /**
     * Only the nodeIndex column must be present; every other Node field keeps whatever the Node
     * constructor gives it.
     */
    public static class NodeIndexMapper implements NodeContract, CursorReader <Node>{
        @Override
        public Node read(Cursor cursor) {
            Node node = new Node();
            node.setIndex(cursor.getInt(cursor.getColumnIndexOrThrow("nodeIndex")));
            return node;
        }
    }

    /**
     * Only the nodeID column must be present, so this reader fits queries that project just that
     * column or all columns.
     */
    public static class NodeNameMapper implements NodeContract, CursorReader<Node>{

        @Override
        public Node read(Cursor cursor) {
            Node node = new Node();
            node.setNodeID(cursor.getString(cursor.getColumnIndexOrThrow("nodeID")));
            return node;
        }
    }

    public static class FullNodeMapper implements NodeContract, CursorReader<Node>{

        @Override
        public Node read(Cursor cursor) {
            // getColumnIndexOrThrow throws IllegalArgumentException when a named column is absent,
            // so the query must return all seven columns, for example through SELECT *.
            int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            String nodeId = cursor.getString(cursor.getColumnIndexOrThrow("nodeID"));
            int nodeType = cursor.getInt(cursor.getColumnIndexOrThrow("nodeType"));
            String parentNodeId = cursor.getString(cursor.getColumnIndexOrThrow("parentNodeID"));
            int nodeIndex = cursor.getInt(cursor.getColumnIndexOrThrow("nodeIndex"));
            String referenceNodeId = cursor.getString(cursor.getColumnIndexOrThrow("referenceNodeID"));
            int referenceNodeType = cursor.getInt(cursor.getColumnIndexOrThrow("referenceNodeType"));
            Node node = new Node();
            node.setId(id);
            node.setNodeID(nodeId);
            node.setNodeType(nodeType);
            node.setParentNodeID(parentNodeId);
            node.setIndex(nodeIndex);
            node.setReferenceNodeID(referenceNodeId);
            node.setReferenceNodeType(referenceNodeType);
            return node;
        }
    }
}
