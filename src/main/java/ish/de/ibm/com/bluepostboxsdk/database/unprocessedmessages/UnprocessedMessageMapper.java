/*
 * Converts UnprocessedMessage objects to ContentValues for writes and cursor rows back to objects.
 * The Object overloads reached through EntityMapper cast their argument and delegate to the typed
 * methods.
 */
package ish.de.ibm.com.bluepostboxsdk.database.unprocessedmessages;

import android.content.ContentValues;
import android.database.Cursor;

import ish.de.ibm.com.bluepostboxsdk.database2.UnprocessedMessagesContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.EntityMapper;
import ish.de.ibm.com.bluepostboxsdk.network.bo.UnprocessedMessage;

public class UnprocessedMessageMapper extends EntityMapper implements UnprocessedMessagesContract  {

    /**
     * Only topic and message are put, not _id, so the entity's id is never copied into the row.
     */
    public ContentValues toContentValues(UnprocessedMessage um) {
        final ContentValues cv = new ContentValues();

        cv.put("topic", um.getTopic());
        cv.put("message", um.getMessage());

        return cv;
    }

    @Override
    public ContentValues toContentValues(Object entity) {
        // An argument that is not an UnprocessedMessage fails with ClassCastException.
        return toContentValues((UnprocessedMessage) entity);
    }

    public UnprocessedMessage readMessage(Cursor c) {

        final UnprocessedMessage model = new UnprocessedMessage();

        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks a column, so
        // queries feeding this method must select topic, message and _id.
        String topic = c.getString(c.getColumnIndexOrThrow("topic"));
        String message = c.getString(c.getColumnIndexOrThrow("message"));
        int id = c.getInt(c.getColumnIndexOrThrow("_id"));

        model.setTopic(topic);
        model.setMessage(message);
        model.setId(id);

        return model;
    }

    @Override
    public Object read(Cursor c) {
        return readMessage(c);
    }
}
