package ish.de.ibm.com.bluepostboxsdk.model.document;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.model.BaseIdentity;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;
import ish.de.ibm.com.bluepostboxsdk.utils.Constants;
import ish.de.ibm.com.bluepostboxsdk.utils.FileUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.io.Serializable;

/**
 * A model to parse the attachment from the json
 */

public class Attachment extends BaseIdentity implements Serializable {

    /**
     * keeps track of the archived date of the attachment
     */
    @SerializedName("archivedDate")
    private String archivedDate;

    /**
     * acts as the unique identifier for every attachment
     */
    @SerializedName("attachmentID")
    private String attachmentId;

    /**
     * indicates the type of the attachment {@link AttachmentType}
     */
    @SerializedName("attachmentType")
    private int attachmentType;

    /**
     * String block with attachment content
     */
    @SerializedName("content")
    private String content;

    /**
     * content of content path in byte array
     */
    @Expose(deserialize = false, serialize = false)
    private byte[] contentAsByte;

    /**
     * local path to content
     */
    @Expose(deserialize = false, serialize = false)
    private String contentPath;

    /**
     * storage size of content
     */
    @Expose(serialize = false)
    @SerializedName("contentSize")
    private long contentSize;

    /**
     * Mime type of attachment {@link ContentType}. Expected could be:
     * "image/jpeg" or "application/pdf": "image/png"
     */
    @SerializedName("contentType")
    private String contentType;

    /**
     * boolean value indicates whether the document is  encrypted or not
     */
    @Expose(deserialize = false, serialize = false)
    private boolean encrypted = true;

    /**
     * expiry date of the attachment
     */
    @Expose(serialize = false)
    @SerializedName("expiryDate")
    private String expiryDate;

    /**
     * flag indicates whether the document is archived
     */
    @Expose(serialize = false)
    @SerializedName("archived")
    private boolean isArchived;

    /**
     * flag indicates whether the document is read
     */
    @Expose(serialize = false)
    @SerializedName("read")
    private boolean isRead;

    /**
     * value indicates whether the attachment is in restoring state
     */
    @Expose(deserialize = false, serialize = false)
    private boolean isRestoring;

    /**
     * parent message Id
     */
    @Expose(deserialize = false, serialize = false)
    private int messageID;

    /**
     * value stores the date on which document read was performed
     */
    @SerializedName("readDate")
    private String readDate;

    /**
     * date on which attachment received
     */
    @Expose(deserialize = false, serialize = false)
    private long receivedDate;

    /**
     * time in milliseconds on which restore was triggered. Needed as a retry after certain time,
     * if any transfer done is not successful
     */
    @Expose(deserialize = false, serialize = false)
    private long restoreDate;

    /**
     * title of attachment
     */
    @SerializedName("title")
    private String title;

    /**
     * unread mark logic value
     */
    @Expose(serialize = false)
    @SerializedName("unreadMarkLogic")
    private int unreadMarkLogic;

    /**
     * zip flag of the attachment, 1 if the attachment is zipped
     */
    @SerializedName("zip")
    private int zip;

    /**
     * @return archived Date of the attachment
     */
    public String getArchivedDate() {
        return archivedDate;
    }

    /**
     * @return attachment ID of the current attachment
     */
    public String getAttachmentId() {
        return attachmentId;
    }

    /**
     * @return @{@link AttachmentType} of this attachment
     */
    public int getAttachmentType() {
        return attachmentType;
    }

    /**
     * @return content as string
     */
    public String getContent() {
        return content;
    }

    /**
     * @return content in bytes
     */
    public byte[] getContentAsByte() {
        return contentAsByte;
    }

    /**
     * @return local path of content
     */
    public String getContentPath() {
        return contentPath;
    }

    /**
     * @return Content Size of this attachment
     */
    public long getContentSize() {
        return contentSize;
    }

    /**
     * @return Mime type of attachment {@link ContentType}.
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * @return expiry date of attachment
     */
    public String getExpiryDate() {
        return expiryDate;
    }

    /**
     * helper method to get the IV for decryption.
     * The IV stored next to the content is used if present, otherwise the local IV.
     *
     * @return IV based on decryption required for attachment.
     */
    public byte[] getIVForDecryption() {
        // Takes the IV from the file beside the content when there is one, or else the shared
        // local IV. Both steps derive the IV file name from the content path.
        if (FileUtils.fileExists(getIvPath())) {
            return FileUtils.getContentFromFile(getIvPath());
        } else {
            return CryptoManager.getInstance().getLocalIV();
        }
    }

    /**
     * @return whether the attachment is archived or not.
     */
    public Boolean getIsArchived() {
        // Boxes the primitive field, so the result is never null.
        return isArchived;
    }

    /**
     * @return whether the document is read  or not.
     */
    public Boolean getIsRead() {
        // Boxes the primitive field, so the result is never null.
        return isRead;
    }

    /**
     * @return the path at which IV of this content saved
     */
    public String getIvPath() {
        // The IV file name is the content path plus "_iv", so "/data/a.pdf" gives
        // "/data/a.pdf_iv". A null content path gives the literal "null_iv".
        return getContentPath() + "_iv";
    }

    /**
     * @return Message Id of parent message element
     */
    public int getMessageID() {
        return messageID;
    }

    /**
     * @return Read date of the attachment
     */
    public String getReadDate() {
        return readDate;
    }

    /**
     * @return received date of the attachment
     */
    public long getReceivedDate() {
        return receivedDate;
    }

    /**
     * @return restore date of the attachment
     */
    public long getRestoreDate() {
        return restoreDate;
    }

    /**
     * @return title of attachment
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return Unread mark logic value of document
     */
    public int getUnreadMarkLogic() {
        return unreadMarkLogic;
    }

    /**
     * @return zip flag of the attachment
     */
    public int getZip() {
        return zip;
    }

    /**
     * @return encryption status of the document
     */
    public boolean isEncrypted() {
        return encrypted;
    }

    /**
     * Uses only in-memory state, no io operation is done here.
     *
     * @return true if restore is not running or its retry interval expired,
     * and the content path or the content bytes are missing
     */
    public boolean isGetAttachmentRequestAllowed() {

        // Always allowed when not restoring. While restoring, allowed only once more than
        // RESTORE_ATTACHMENT_RETRY_INTERVAL milliseconds have passed since restoreDate, so a
        // stalled restore can be retried. A restoreDate of 0 counts as long expired.
        boolean isGetRequestAllowed = !isRestoring || System.currentTimeMillis() - getRestoreDate() > Constants.RESTORE_ATTACHMENT_RETRY_INTERVAL;

        //if either image gone or restore not started
        return isGetRequestAllowed && (StrUtils.isNullOrEmpty(getContentPath()) || getContentAsByte() == null);
    }

    /**
     * @return true if basic IMAGE based attachment. SVG, GIF are not considered
     */
    public boolean isImage() {
        // The constant is compared against contentType, so a null contentType gives false instead
        // of throwing. The match is exact and case-sensitive.
        return ContentType.PNG.getValue().equals(contentType)
                || ContentType.JPEG.getValue().equals(contentType);
    }

    /**
     * @return flag indicating the attachment is PDF type or not
     */
    public boolean isPDF() {
        // A null or differently cased contentType gives false.
        return ContentType.PDF.getValue().equals(contentType);
    }

    /**
     * @return value indicates whether the attachment is in restoring state
     */
    public boolean isRestoring() {
        return isRestoring;
    }

    /**
     * @return flag indicating the attachment is zip type or not
     */
    public boolean isZip() {
        // Only exactly 1 means zipped; every other value, including 2 or -1, means not zipped.
        return zip == 1;
    }

    /**
     * reads the content from the content path and stores it as byte array.
     */
    public void readContent() {
        // Always replaces the cached bytes, and leaves them null when there is no content path.
        contentAsByte = readContentFromPath();
    }

    /**
     * Reads the file at the content path and decrypts it if the attachment is encrypted.
     *
     * @return read file content as byte array for the attachment.
     */
    public byte[] readContentFromPath() {
        // Returns null when the content path is null or empty; no file is read then.
        byte[] fileContent = null;
        String contentPath = getContentPath();
        if (!StrUtils.isNullOrEmpty(contentPath)) {
            fileContent = FileUtils.getContentFromFile(contentPath);
            // encrypted is true unless setEncrypted(false) was called, so a plain file is
            // otherwise run through decryption.
            if (isEncrypted()) {
                // The IV must be the one used when this file was encrypted. The per-file IV
                // therefore takes precedence over the local one.
                fileContent = CryptoManager.getInstance().decryptBytesWithSigningKey(fileContent, getIVForDecryption());
            }
        }
        return fileContent;
    }

    /**
     * sets the archived date of the attachment
     *
     * @param archivedDate parameter archived date
     */
    public void setArchivedDate(String archivedDate) {
        this.archivedDate = archivedDate;
    }

    /**
     * sets the attachment ID of the current attachment
     *
     * @param attachmentId parameter attachment ID
     */
    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    /**
     * sets the @{@link AttachmentType} of this attachment
     *
     * @param attachmentType parameter attachment type
     */
    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    /**
     * sets the content as string
     *
     * @param content parameter content
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * sets the content in bytes
     *
     * @param contentAsByte content in bytes
     */
    public void setContentAsByte(byte[] contentAsByte) {
        this.contentAsByte = contentAsByte;
    }

    /**
     * sets the local path of content
     *
     * @param contentPath local path of content
     */
    public void setContentPath(String contentPath) {
        this.contentPath = contentPath;
    }

    /**
     * sets the Content Size of this attachment
     *
     * @param contentSize parameter content size
     */
    public void setContentSize(long contentSize) {
        this.contentSize = contentSize;
    }

    /**
     * sets the mime type of attachment {@link ContentType}.
     *
     * @param contentType parameter mime type of attachment
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * set whether the attachment is encrypted or not.
     *
     * @param encrypted parameter encrypted
     */
    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    /**
     * sets the expiry date of attachment
     *
     * @param expiryDate parameter expiry date
     */
    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    /**
     * @param archived flag archived
     */
    public void setIsArchived(Boolean archived) {
        // Unboxing a null argument throws NullPointerException.
        isArchived = archived;
    }

    /**
     * @param read flag read
     */
    public void setIsRead(Boolean read) {
        // Unboxing a null argument throws NullPointerException.
        isRead = read;
    }

    /**
     * sets the Message Id of parent message element
     *
     * @param messageID parameter message ID
     */
    public void setMessageID(int messageID) {
        this.messageID = messageID;
    }

    /**
     * sets the Read date of the attachment
     *
     * @param readDate parameter read date
     */
    public void setReadDate(String readDate) {
        this.readDate = readDate;
    }

    /**
     * sets the received date of the attachment
     *
     * @param receivedDate parameter received date
     */
    public void setReceivedDate(long receivedDate) {
        this.receivedDate = receivedDate;
    }

    /**
     * sets the time in milliseconds on which restore was triggered
     *
     * @param restoreDate parameter restore date
     */
    public void setRestoreDate(long restoreDate) {
        // Milliseconds on the System.currentTimeMillis clock, since isGetAttachmentRequestAllowed
        // subtracts it from the current time.
        this.restoreDate = restoreDate;
    }

    /**
     * @param restoring value indicates whether the attachment is in restoring state
     */
    public void setRestoring(boolean restoring) {
        // Together with restoreDate, this decides whether a new get request is allowed.
        this.isRestoring = restoring;
    }

    /**
     * sets the title of attachment
     *
     * @param title parameter title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * sets the Unread mark logic value of document
     *
     * @param unreadMarkLogic parameter unread mark logic
     */
    public void setUnreadMarkLogic(int unreadMarkLogic) {
        this.unreadMarkLogic = unreadMarkLogic;
    }

    /**
     * sets the zip flag of the attachment
     *
     * @param zip parameter zip
     */
    public void setZip(int zip) {
        this.zip = zip;
    }

    /**
     * Enum for attachment types like binarizedstream or colorstream
     */
    public enum AttachmentType {
        /**
         * Codes 0 and 1 are matched against the int attachmentType field; nothing here rejects
         * other values.
         */
        BINARIZED_STREAM(0),
        COLOR_STREAM(1);

        private int value;

        AttachmentType(int val) {
            value = val;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Each value is the exact MIME string compared against contentType by isImage and isPDF.
     */
    public enum ContentType {
        PNG("image/png"),
        JPEG("image/jpeg"),
        PDF("application/pdf");

        private String value;

        ContentType(String val) {
            value = val;
        }

        public String getValue() {
            return value;
        }
    }
}
