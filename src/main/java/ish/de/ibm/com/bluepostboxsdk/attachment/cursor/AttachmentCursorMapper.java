/*
 * Turns the row a cursor is on into an Attachment object. read is the generic CursorReader entry
 * point and only delegates to fromCursor. Each column is looked up by its literal name, so a
 * result set without any one of them fails instead of yielding a partially filled object.
 */
package ish.de.ibm.com.bluepostboxsdk.attachment.cursor;

import android.database.Cursor;

import ish.de.ibm.com.bluepostboxsdk.database2.AttachmentContract;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.CursorReader;

public class AttachmentCursorMapper implements AttachmentContract, CursorReader
{
    /**
     * Reads the row the cursor already points at and never moves the cursor, so the caller must
     * move to a row first. getColumnIndexOrThrow throws IllegalArgumentException when a named
     * column is absent from the result.
     */
    public Attachment fromCursor(Cursor cursor) {
        final Attachment attachment = new Attachment();

        final int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        final int messageID = cursor.getInt(cursor.getColumnIndexOrThrow("messageID"));
        final String attachmentID = cursor.getString(cursor.getColumnIndexOrThrow("attachmentID"));
        final int attachmentType = cursor.getInt(cursor.getColumnIndexOrThrow("attachmentType"));
        final String contentPath = cursor.getString(cursor.getColumnIndexOrThrow("contentPath"));
        final int zip = cursor.getInt(cursor.getColumnIndexOrThrow("zip"));
        final String expiryDate = cursor.getString(cursor.getColumnIndexOrThrow("expiryDate"));
        final int unreadMarkLogic = cursor.getInt(cursor.getColumnIndexOrThrow("unreadMarkLogic"));
        // Flags are stored as integers: any nonzero value, such as 1 or 2, becomes true, and 0
        // becomes false. isArchived on the next line is read the same way.
        final boolean isRead = cursor.getInt(cursor.getColumnIndexOrThrow("isRead")) != 0;
        final boolean isArchived = cursor.getInt(cursor.getColumnIndexOrThrow("isArchived")) != 0;
        final long receivedDate = cursor.getLong(cursor.getColumnIndexOrThrow("receivedDate"));
        final String readDate = cursor.getString(cursor.getColumnIndexOrThrow("readDate"));
        final String archivedDate = cursor.getString(cursor.getColumnIndexOrThrow("archivedDate"));

        attachment.setId(id);
        attachment.setMessageID(messageID);
        attachment.setAttachmentId(attachmentID);
        attachment.setAttachmentType(attachmentType);
        attachment.setContentPath(contentPath);
        attachment.setZip(zip);
        attachment.setExpiryDate(expiryDate);
        attachment.setUnreadMarkLogic(unreadMarkLogic);
        attachment.setIsRead(isRead);
        attachment.setReadDate(readDate);
        attachment.setIsArchived(isArchived);
        attachment.setArchivedDate(archivedDate);
        attachment.setReceivedDate(receivedDate);
        return attachment;
    }

    @Override
    public Object read(Cursor cursor) {
        return fromCursor(cursor);
    }
}
