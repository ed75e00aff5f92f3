/*
 * Converts Message objects to ContentValues for writing and turns Cursor rows back into Message
 * objects, each side working on the same column names. When a message is flagged encrypted,
 * subject, longDescription and iconType are encrypted through the CryptoManager singleton on write
 * and decrypted with decryptPayload on read, while every other column is stored as given. The
 * stored "encrypted" column is what tells readMessage whether to decrypt, so a row's flag and its
 * three text columns must stay in step. The Object overloads satisfy the EntityMapper contract by
 * casting and delegating.
 */
package ish.de.ibm.com.bluepostboxsdk.d.message;

import android.content.ContentValues;
import android.database.Cursor;

import ish.de.ibm.com.bluepostboxsdk.database2.MessageContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.EntityMapper;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;
import ish.de.ibm.com.bluepostboxsdk.utils.DeletableBy;
import ish.de.ibm.com.bluepostboxsdk.utils.NumberUtils;

public class MessageMapper extends EntityMapper implements MessageContract
{
    /**
     * Chooses between two encryptions for the subject: in a photo-item submission context with a
     * subject equal to "N/A" in any letter case (e.g. "n/a") it uses encryptStringWithSigningKey,
     * otherwise encryptUtf8; readMessage decrypts both kinds with the same decryptPayload call.
     */
    private String encryptSubject(Message msg)
    {
        if (msg.isInSubmissionPhotoItemContext() &&
                msg.getSubject().equalsIgnoreCase("N/A"))
        {
            return CryptoManager.getInstance().encryptStringWithSigningKey(msg.getSubject());
        }
        return CryptoManager.getInstance().encryptUtf8(msg.getSubject());
    }

    public ContentValues toContentValues(Message entity)
    {
        ContentValues cv = new ContentValues();

        // Only these three fields are encrypted; shortDescription and every other column are
        // written in plain form even when the message is encrypted.
        String subjectValue = entity.isEncrypted() ? encryptSubject(entity) : entity.getSubject();
        String longDescription = entity.isEncrypted() ? CryptoManager.getInstance().encryptUtf8(entity.getLongDescription()) : entity.getLongDescription();
        String iconType = entity.isEncrypted() ? CryptoManager.getInstance().encryptUtf8(entity.getIconType()) : entity.getIconType();

        cv.put("receivedDataID", entity.getReceivedDataID());
        cv.put("messageID", entity.getMessageID());
        cv.put("clientID", entity.getClientID());
        cv.put("providerID", entity.getProviderID());
        cv.put("sentDate", entity.getSentDate());
        cv.put("subject", subjectValue);
        cv.put("shortDescription", entity.getShortDescription());
        cv.put("longDescription", longDescription);
        cv.put("viewSelector", entity.getViewSelector());
        cv.put("messageType", entity.getMessageType());
        cv.put("iconType", iconType);
        cv.put("importance", entity.getImportance());
        cv.put("expiryDate", entity.getExpiryDate());
        cv.put("unreadMarkLogic", entity.getUnreadMarkLogic());
        cv.put("contextID", entity.getContextID());
        cv.put("contextType", entity.getContextType());
        cv.put("contextRootID", entity.getContextRootID());
        cv.put("contextRootType", entity.getContextRootType());
        // isRead, isArchived, readDate and archivedDate are put only when non-null, so a null
        // value leaves the key out of the ContentValues instead of storing NULL.
        if (entity.getIsRead() != null) {
            cv.put("isRead", entity.getIsRead());
        }
        if (entity.getIsArchived() != null) {
            cv.put("isArchived", entity.getIsArchived());
        }
        if (entity.getReadDate() != null) {
            cv.put("readDate", entity.getReadDate());
        }
        // Unlike the flags above, this restoring flag is always put.
        cv.put("isRestoringFromArchive", entity.getIsRestoringFromArchive());
        if (entity.getArchivedDate() != null) {
            cv.put("archivedDate", entity.getArchivedDate());
        }
        cv.put("receivedDate", entity.getReceivedDate());
        cv.put("manualDownload", entity.getIsManualDownload());
        // Message delete rules
        if (entity.getDeletableBy() != null)
        {
            // DeletableBy is stored as its integer value; readMessage rebuilds it with
            // DeletableBy.valueOf on that same int.
            cv.put("deletableBy", entity.getDeletableBy().getValue());
        }
        // Persisting the flag is what lets readMessage decide later whether the three encrypted
        // columns need decrypting.
        cv.put("encrypted", entity.isEncrypted()); // message encryption;
        return cv;
    }

    /**
     * Entry point for the EntityMapper contract; passing anything other than a Message fails with
     * a ClassCastException at the cast.
     */
    @Override
    public ContentValues toContentValues(Object object) {
        return toContentValues((Message)object);
    }

    /**
     * Each column is looked up with getColumnIndexOrThrow, so a cursor missing any of these
     * columns (including "_id" and "encrypted") throws IllegalArgumentException instead of
     * returning a partial Message.
     */
    public Message readMessage(Cursor c) {
        Message msg = new Message();
        // Parse.
        int id = c.getInt(c.getColumnIndexOrThrow("_id"));
        // Parse message encryption flag.
        boolean isEncryptedFlag = c.getInt(c.getColumnIndexOrThrow("encrypted")) != 0;
        // The encrypted flag is read before the text columns so that subject, longDescription and
        // iconType can be decrypted as they are read.
        int receivedDataId = c.getInt(c.getColumnIndexOrThrow("receivedDataID"));
        String messageId = c.getString(c.getColumnIndexOrThrow("messageID"));
        String clientId = c.getString(c.getColumnIndexOrThrow("clientID"));
        String providerId = c.getString(c.getColumnIndexOrThrow("providerID"));
        // sentDate is read as text and converted by NumberUtils.getLongFromString, whereas
        // receivedDate below is read directly with getLong.
        long sentDate = NumberUtils.getLongFromString(c.getString(c.getColumnIndexOrThrow("sentDate")));
        String subjectValue = c.getString(c.getColumnIndexOrThrow("subject"));
        // Decrypt message subject encryption.
        if (isEncryptedFlag) {
            subjectValue = CryptoManager.getInstance().decryptPayload(subjectValue);
        }
        String shortDescription = c.getString(c.getColumnIndexOrThrow("shortDescription"));

        String longDescriptionValue = c.getString(c.getColumnIndexOrThrow("longDescription"));
        // Decrypt message long description encryption.
        if (isEncryptedFlag){
            longDescriptionValue = CryptoManager.getInstance().decryptPayload(longDescriptionValue);
        }
        int viewSelector = c.getInt(c.getColumnIndexOrThrow("viewSelector"));
        int messageType = c.getInt(c.getColumnIndexOrThrow("messageType"));
        String iconTypeValue = c.getString(c.getColumnIndexOrThrow("iconType"));
        // Decrypt message icon type encryption.
        if (isEncryptedFlag){
            iconTypeValue = CryptoManager.getInstance().decryptPayload(iconTypeValue);
        }
        int importance = c.getInt(c.getColumnIndexOrThrow("importance"));
        String expiryDate = c.getString(c.getColumnIndexOrThrow("expiryDate"));
        int unreadMarkLogic = c.getInt(c.getColumnIndexOrThrow("unreadMarkLogic"));
        String contextId = c.getString(c.getColumnIndexOrThrow("contextID"));
        int contextType = c.getInt(c.getColumnIndexOrThrow("contextType"));
        String contextRootId = c.getString(c.getColumnIndexOrThrow("contextRootID"));
        int contextRootType = c.getInt(c.getColumnIndexOrThrow("contextRootType"));
        // Boolean columns are stored as integers; any non-zero value becomes true.
        boolean readMessageFlag = c.getInt(c.getColumnIndexOrThrow("isRead")) != 0;
        boolean archivedMessageFlag = c.getInt(c.getColumnIndexOrThrow("isArchived")) != 0;
        boolean restoringFromArchive = c.getInt(c.getColumnIndexOrThrow("isRestoringFromArchive")) != 0;
        long receivedDate = c.getLong(c.getColumnIndexOrThrow("receivedDate"));
        String readDate = c.getString(c.getColumnIndexOrThrow("readDate"));
        String archivedDate = c.getString(c.getColumnIndexOrThrow("archivedDate"));
        boolean isManualDownload = c.getInt(c.getColumnIndexOrThrow("manualDownload")) != 0;
        // Kept as a raw int here and turned into a DeletableBy only when set on the message.
        int deletableBy = c.getInt(c.getColumnIndexOrThrow("deletableBy"));

        msg.setId(id);
        msg.setReceivedDataID(receivedDataId);
        msg.setMessageID(messageId);
        msg.setClientID(clientId);
        msg.setProviderID(providerId);
        msg.setSentDate(sentDate);
        msg.setSubject(subjectValue);
        msg.setShortDescription(shortDescription);
        msg.setLongDescription(longDescriptionValue);
        msg.setViewSelector(viewSelector);
        msg.setMessageType(messageType);
        msg.setIconType(iconTypeValue);
        msg.setImportance(importance);
        msg.setExpiryDate(expiryDate);
        msg.setUnreadMarkLogic(unreadMarkLogic);
        msg.setContextID(contextId);
        msg.setContextType(contextType);
        msg.setContextRootID(contextRootId);
        msg.setContextRootType(contextRootType);
        msg.setIsRead(readMessageFlag);
        msg.setReadDate(readDate);
        msg.setIsArchived(archivedMessageFlag);
        msg.setRestoringFromArchive(restoringFromArchive);
        msg.setArchivedDate(archivedDate);
        msg.setReceivedDate(receivedDate);
        msg.setIsManualDownload(isManualDownload);
        // Message delete rules.
        msg.setDeletableBy(DeletableBy.valueOf(deletableBy));
        msg.setEncrypted(isEncryptedFlag);
        return msg;
    }

    /**
     * Generic read path; every row goes through readMessage, so decryption applies to all reads
     * that use this mapper.
     */
    @Override
    public Object read(Cursor c) {
        return readMessage(c);
    }
}
