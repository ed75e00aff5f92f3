/*
 * Turns the current row of an Android Cursor into a Message through two CursorReader
 * implementations. One fills only the message type; the other fills only the row id, messageID,
 * clientID and viewSelector. Every other field stays as a new Message leaves it. Each read call
 * goes to toMessage, which looks columns up by name, so the cursor must already be on a row that
 * has those columns.
 */
package ish.de.ibm.com.bluepostboxsdk.mapping;

import android.database.Cursor;

import ish.de.ibm.com.bluepostboxsdk.database2.MessageContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.CursorReader;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;

public class MessageCursorMappers {

    /**
     * Reads a single column, so it also works on results that select nothing else, such as the
     * DISTINCT messageType rows built by MessageTypesQuery.
     */
    public static class MessageTypeMapper implements MessageContract, CursorReader<Message> {

        public Message toMessage(Cursor cursor) {
            Message message = new Message();

            // getColumnIndexOrThrow throws IllegalArgumentException when the column is absent, so
            // a missing column fails here instead of yielding a default.
            message.setMessageType(cursor.getInt(cursor.getColumnIndexOrThrow("messageType")));

            return message;
        }

        @Override
        public Message read(Cursor cursor) {
            return toMessage(cursor);
        }
    }

    public static class MessageRowMapper implements MessageContract, CursorReader<Message> {

        public Message toMessage(Cursor cursor) {
            Message message = new Message();

            // only the row id, messageID, clientID and viewSelector are read
            int messageRowId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            String messageID = cursor.getString(cursor.getColumnIndexOrThrow("messageID"));
            String clientID = cursor.getString(cursor.getColumnIndexOrThrow("clientID"));
            int viewSelector = cursor.getInt(cursor.getColumnIndexOrThrow("viewSelector"));

            message.setId(messageRowId);
            message.setMessageID(messageID);
            message.setClientID(clientID);
            message.setViewSelector(viewSelector);

            return message;
        }

        @Override
        public Message read(Cursor cursor) {
            return toMessage(cursor);
        }
    }
}
