/*
 * Converts NodeDetail entities to ContentValues for writes and rebuilds them from cursor rows for
 * reads; the Object-typed overrides forward to the typed methods.
 */
package ish.de.ibm.com.bluepostboxsdk.nodedetail;

import android.content.ContentValues;
import android.database.Cursor;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.EntityMapper;
import ish.de.ibm.com.bluepostboxsdk.database2.NodeDetailsContract;
import ish.de.ibm.com.bluepostboxsdk.model.photo.NodeDetail;

public class NodeDetailMapper extends EntityMapper implements NodeDetailsContract {
    public NodeDetailMapper() { }

    public ContentValues toContentValues(NodeDetail entity) {
        // The _id column is left out, so a write never sets the row id from the entity.
        ContentValues values = new ContentValues();
        values.put("nodeRowId", entity.getNodeRowId());
        values.put("key", entity.getKey());
        values.put("value", entity.getValue());
        return values;
    }

    @Override
    public ContentValues toContentValues(Object entity) {
        // An argument that is not a NodeDetail fails this cast with ClassCastException.
        return toContentValues((NodeDetail) entity);
    }

    public NodeDetail fromCursor(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks a column, so
        // the query must select _id, nodeRowId, key and value.
        int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        int nodeRowId = cursor.getInt(cursor.getColumnIndexOrThrow("nodeRowId"));
        String key = cursor.getString(cursor.getColumnIndexOrThrow("key"));
        String value = cursor.getString(cursor.getColumnIndexOrThrow("value"));

        NodeDetail result = new NodeDetail();
        result.setId(id);
        result.setNodeRowId(nodeRowId);
        result.setKey(key);
        result.setValue(value);

        return result;
    }

    @Override
    public Object read(Cursor cursor) {
        return fromCursor(cursor);
    }
}
