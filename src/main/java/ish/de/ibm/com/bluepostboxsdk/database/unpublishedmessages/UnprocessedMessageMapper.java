/*
 * Maps UnpublishedMessage objects to and from rows of the UnpublishedMessages table, covering
 * topic, message, qos and a reference to another row given by its row id and type. Writing and
 * reading cover the same columns, except that _id is read back but not written. The Object-typed
 * toContentValues and read overrides are the entry points the generic DAO uses; they cast or
 * delegate to the typed methods.
 */
package ish.de.ibm.com.bluepostboxsdk.database.unpublishedmessages;

import android.content.ContentValues;
import android.database.Cursor;

import ish.de.ibm.com.bluepostboxsdk.database2.UnpublishedMessagesContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.EntityMapper;
import ish.de.ibm.com.bluepostboxsdk.network.bo.UnpublishedMessage;
import ish.de.ibm.com.bluepostboxsdk.network.bo.UnpublishedMessageReferenceType;

public class UnprocessedMessageMapper extends EntityMapper implements UnpublishedMessagesContract {


    public ContentValues toContentValues(final UnpublishedMessage message) {
        final ContentValues values = new ContentValues();
        values.put("topic", message.getTopic());
        values.put("message", message.getMessage());
        values.put("qos", message.getQos());
        values.put("referenceRowId", message.getReferenceRowId());
        // A missing reference type is stored as 0; on read, valueOf turns the stored number back
        // into a type.
        values.put("referenceType", (message.getReferenceType() != null) ? message.getReferenceType().getValue() : 0);
        return values;
    }

    @Override
    public ContentValues toContentValues(final Object entity) {
        return toContentValues((UnpublishedMessage) entity);
    }

    public UnpublishedMessage fromCursor(Cursor cursor) {
        UnpublishedMessage unprocessedMessage = new UnpublishedMessage();
        final String topic = cursor.getString(cursor.getColumnIndexOrThrow("topic"));
        final String message = cursor.getString(cursor.getColumnIndexOrThrow("message"));
        // Column lookups throw if a column is absent, so the cursor must include all six columns,
        // _id among them.
        final int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        final int qos = cursor.getInt(cursor.getColumnIndexOrThrow("qos"));
        final int referenceRowId = cursor.getInt(cursor.getColumnIndexOrThrow("referenceRowId"));
        final int referenceTypeIndedx = cursor.getInt(cursor.getColumnIndexOrThrow("referenceType"));


        unprocessedMessage.setTopic(topic);
        unprocessedMessage.setMessage(message);
        unprocessedMessage.setId(id);
        unprocessedMessage.setQos(qos);
        unprocessedMessage.setReferenceRowId(referenceRowId);
        unprocessedMessage.setReferenceType(UnpublishedMessageReferenceType.valueOf(referenceTypeIndedx));

        return unprocessedMessage;
    }

    @Override
    public Object read(Cursor cursor) {
        return fromCursor(cursor);
    }
}
