/*
 * Maps Attachment objects to ContentValues for writing and back from cursor rows for reading. When
 * an attachment is marked encrypted, title and contentType are encrypted through CryptoManager on
 * write and decrypted on read; the other columns are stored as they are. toAttachment reads plain
 * table rows or, given a column prefix, rows whose columns are aliased, such as those projected by
 * AttachmentColumns.
 */
package ish.de.ibm.com.bluepostboxsdk.d.attachment;

import android.content.ContentValues;
import android.database.Cursor;

import ish.de.ibm.com.bluepostboxsdk.database2.AttachmentContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.EntityMapper;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;
import ish.de.ibm.com.bluepostboxsdk.utils.NumberUtils;

public class AttachmentRowMapper extends EntityMapper implements AttachmentContract {

    /**
     * The row id is never put, so these values do not set or change _id.
     */
    public ContentValues toContentValues(final Attachment attachment) {
        ContentValues cv = new ContentValues();
        // Only title and contentType depend on the encrypted flag. The flag itself is stored
        // unencrypted in the encrypted column, which lets the reader decide whether to decrypt.
        final String title = attachment.isEncrypted() ? CryptoManager.getInstance().encryptUtf8(attachment.getTitle()) : attachment.getTitle();
        final String contentType = attachment.isEncrypted() ? CryptoManager.getInstance().encryptUtf8(attachment.getContentType()) : attachment.getContentType();
        cv.put("messageID", attachment.getMessageID());
        cv.put("attachmentID", attachment.getAttachmentId());
        cv.put("title", title);
        cv.put("attachmentType", attachment.getAttachmentType());
        cv.put("contentPath", attachment.getContentPath());
        cv.put("contentType", contentType);
        cv.put("zip", attachment.getZip());
        cv.put("expiryDate", attachment.getExpiryDate());
        cv.put("unreadMarkLogic", attachment.getUnreadMarkLogic());
        // isRead, readDate, isArchived and archivedDate are put only when non-null. An attachment
        // whose read or archive state is unset therefore does not write those columns at all,
        // instead of writing null.
        if (attachment.getIsRead() != null) {
            cv.put("isRead", attachment.getIsRead());
        }

        if (attachment.getReadDate() != null) {
            cv.put("readDate", attachment.getReadDate());
        }

        if (attachment.getIsArchived() != null) {
            cv.put("isArchived", attachment.getIsArchived());
        }

        if (attachment.getArchivedDate() != null) {
            cv.put("archivedDate", attachment.getArchivedDate());
        }
        cv.put("receivedDate", attachment.getReceivedDate());
        // isRestoring is stored as 1 or 0; toAttachment treats any nonzero value as true.
        cv.put("isRestoring", attachment.isRestoring() ? 1 : 0);
        cv.put("restoreDate", attachment.getRestoreDate());
        cv.put("contentSize", attachment.getContentSize());
        cv.put("encrypted", attachment.isEncrypted());
        return cv;
    }

    @Override
    public ContentValues toContentValues(final Object entity) {
        Attachment attachment = (Attachment) entity;
        return toContentValues(attachment);
    }

    /**
     * Reads a row whose columns carry their plain names, by using an empty prefix.
     */
    public Attachment toAttachment(final Cursor cursor) {
        return toAttachment(cursor,"");
    }

    /**
     * Every column name is prefixed with tablePrefix. With "a_" this reads "a__id", "a_messageID"
     * and so on, which are the aliases AttachmentColumns projects. A missing column makes
     * getColumnIndexOrThrow throw IllegalArgumentException.
     */
    public Attachment toAttachment(final Cursor cursor, final String tablePrefix) {
        Attachment attachment = new Attachment();
        int id = cursor.getInt(cursor.getColumnIndexOrThrow(tablePrefix+"_id"));
        int messageId = cursor.getInt(cursor.getColumnIndexOrThrow(tablePrefix+"messageID"));
        String attachmentId = cursor.getString(cursor.getColumnIndexOrThrow(tablePrefix+"attachmentID"));
        // The encrypted flag is read before title and contentType because it decides whether those
        // two are passed to decryptPayload.
        boolean encrypted = cursor.getInt(cursor.getColumnIndexOrThrow(tablePrefix+"encrypted")) != 0 ? true : false;
        String title;
        title = cursor.getString(cursor.getColumnIndexOrThrow(tablePrefix+"title"));
        title = encrypted ? CryptoManager.getInstance().decryptPayload(title) : title;
        int type = cursor.getInt(cursor.getColumnIndexOrThrow(tablePrefix+"attachmentType"));
        String contentPath = cursor.getString(cursor.getColumnIndexOrThrow(tablePrefix+"contentPath"));
        String contentType;
        contentType = cursor.getString(cursor.getColumnIndexOrThrow(tablePrefix+"contentType"));
        contentType = encrypted ? CryptoManager.getInstance().decryptPayload(contentType) : contentType;
        int zip = cursor.getInt(cursor.getColumnIndexOrThrow(tablePrefix+"zip"));
        String expiryDate = cursor.getString(cursor.getColumnIndexOrThrow(tablePrefix+"expiryDate"));
        int unreadMarkLogic = cursor.getInt(cursor.getColumnIndexOrThrow(tablePrefix+"unreadMarkLogic"));
        // Like encrypted and isRestoring, a stored flag counts as true for any nonzero integer,
        // not only 1.
        boolean isRead = cursor.getInt(cursor.getColumnIndexOrThrow(tablePrefix+"isRead")) != 0 ? true : false;
        boolean isArchived = cursor.getInt(cursor.getColumnIndexOrThrow(tablePrefix+"isArchived")) != 0 ? true : false;
        long receivedDate = cursor.getLong(cursor.getColumnIndexOrThrow(tablePrefix+"receivedDate"));
        String readDate = cursor.getString(cursor.getColumnIndexOrThrow(tablePrefix+"readDate"));
        String archivedDate = cursor.getString(cursor.getColumnIndexOrThrow(tablePrefix+"archivedDate"));
        boolean isRestoring = cursor.getInt(cursor.getColumnIndexOrThrow(tablePrefix+"isRestoring")) != 0 ? true : false;
        // restoreDate and contentSize are read as strings and turned into longs by
        // NumberUtils.getLongFromString, while receivedDate is read directly with getLong.
        long restoreDate = NumberUtils.getLongFromString(cursor.getString(cursor.getColumnIndexOrThrow(tablePrefix+"restoreDate")));
        long contentSize = NumberUtils.getLongFromString(cursor.getString(cursor.getColumnIndexOrThrow(tablePrefix+"contentSize")));
        attachment.setId(id);
        attachment.setMessageID(messageId);
        attachment.setAttachmentId(attachmentId);
        attachment.setEncrypted(encrypted);
        attachment.setTitle(title);
        attachment.setAttachmentType(type);
        attachment.setContentPath(contentPath);
        attachment.setContentType(contentType);
        attachment.setZip(zip);
        attachment.setExpiryDate(expiryDate);
        attachment.setUnreadMarkLogic(unreadMarkLogic);
        attachment.setIsRead(isRead);
        attachment.setReadDate(readDate);
        attachment.setIsArchived(isArchived);
        attachment.setArchivedDate(archivedDate);
        attachment.setReceivedDate(receivedDate);
        attachment.setRestoring(isRestoring);
        attachment.setRestoreDate(restoreDate);
        attachment.setContentSize(contentSize);
        return attachment;
    }

    @Override
    public Object read(final Cursor cursor) {
        return toAttachment(cursor);
    }
}
