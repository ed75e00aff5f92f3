/*
 * Maps PendingUploadItem entities to ContentValues and back from cursor rows. Enum fields are
 * written as their toString text and read back with valueOf, the timestamp is read as text and
 * parsed by NumberUtils, and the Object-typed overrides forward to the typed methods with a cast.
 */
package ish.de.ibm.com.bluepostboxsdk.pendingupload;

import android.content.ContentValues;
import android.database.Cursor;

import ish.de.ibm.com.bluepostboxsdk.operation.SaveMode;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.EntityMapper;
import ish.de.ibm.com.bluepostboxsdk.database2.PendingUploadItemsContract;
import ish.de.ibm.com.bluepostboxsdk.model.pendingUpload.PendingUploadItem;
import ish.de.ibm.com.bluepostboxsdk.model.pendingUpload.PendingUploadItemType;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SentStatus;
import ish.de.ibm.com.bluepostboxsdk.utils.NumberUtils;

public class PendingUploadItemMapper extends EntityMapper implements PendingUploadItemsContract {
    public PendingUploadItemMapper() { }

    public ContentValues toContentValues(PendingUploadItem entity) {
        // _id is not put, so it is never written from the entity. Item type, action type and sent
        // status must be non-null, since toString is called on each.
        ContentValues values = new ContentValues();
        values.put("fkId", entity.getFkID());
        values.put("correlationID", entity.getCorrelationID());
        values.put("itemType", entity.getItemType().toString());
        values.put("actionType", entity.getActionType().toString());
        values.put("timestamp", entity.getTimestamp());
        values.put("sentStatus", entity.getSentStatus().toString());

        return values;
    }

    @Override
    public ContentValues toContentValues(Object entity) {
        return toContentValues((PendingUploadItem) entity);
    }

    public PendingUploadItem fromCursor(Cursor cursor) {
        // Each column lookup throws IllegalArgumentException if the cursor lacks that column, so
        // the query must select all seven.
        int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        int fkId = cursor.getInt(cursor.getColumnIndexOrThrow("fkId"));
        String correlationId = cursor.getString(cursor.getColumnIndexOrThrow("correlationID"));
        String itemType = cursor.getString(cursor.getColumnIndexOrThrow("itemType"));
        String actionType = cursor.getString(cursor.getColumnIndexOrThrow("actionType"));
        // Read as text, not as a long, and converted by NumberUtils.getLongFromString below.
        String timestamp = cursor.getString(cursor.getColumnIndexOrThrow("timestamp"));
        String sentStatus = cursor.getString(cursor.getColumnIndexOrThrow("sentStatus"));

        // valueOf needs the stored text to be an exact constant name: unknown text throws
        // IllegalArgumentException and null throws NullPointerException. The same holds for
        // actionType and sentStatus below.
        PendingUploadItem result = new PendingUploadItem(PendingUploadItemType.valueOf(itemType), fkId);
        result.setId(id);
        result.setCorrelationID(correlationId);
        result.setActionType(SaveMode.valueOf(actionType));
        result.setTimestamp(NumberUtils.getLongFromString(timestamp));
        result.setSentStatus(SentStatus.valueOf(sentStatus));

        return result;
    }

    @Override
    public Object read(Cursor cursor) {
        return fromCursor(cursor);
    }
}
