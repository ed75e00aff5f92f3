package ish.de.ibm.com.bluepostboxsdk.utils;

import ish.de.ibm.com.bluepostboxsdk.BpbConfig;
import ish.de.ibm.com.bluepostboxsdk.d.attachment.AttachmentTable;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;

import java.io.File;
import java.util.List;

public class AttachmentUtils {

    /**
     * Archive attachments and delete their contents
     */
    public static void archiveAttachments(List<Attachment> attachments) {
        // Each attachment's DB row is marked archived before its content file is deleted. The
        // stored content path is left as it was.
        for (Attachment attachment : attachments) {
            AttachmentUtils.markAttachmentAsArchived(attachment);
            FileUtils.deleteFile(attachment.getContentPath());
        }
    }

    public static String getAttachmentsContentDirectoryPath() {
        return StrUtils.getString(AttachmentUtils.getAttachmentsDirectoryPath(), File.separator, "content");
    }

    private static String getAttachmentsDirectoryPath() {
        return StrUtils.getString(BpbConfig.getContext().getFilesDir().getAbsolutePath(), File.separator, "attachments");
    }

    private static void markAttachmentAsArchived(Attachment attachment) {
        attachment.setIsArchived(true);
        attachment.setArchivedDate(DateUtils.getNowDateAsString());
        AttachmentTable.getInstance().updateEntity(attachment);
    }

    /**
     * Mark an attachment as restored in the DB
     * This method does not restore an attachment's content
     */
    public static void markAttachmentAsRestored(Attachment attachment) {
        attachment.setIsArchived(false);
        // Restoring stores "0", not null, as the archived date.
        attachment.setArchivedDate("0");
        AttachmentTable.getInstance().updateEntity(attachment);
    }

    /**
     * Write an attachment's content onto the file system without encrypting it
     */
    public static void migrateAttachmentContent(Attachment attachment, byte[] decryptedContent) {
        // Passes encryptContent=false, so the bytes are written as given and no IV file is
        // written.
        AttachmentUtils.saveAttachmentContent(attachment, decryptedContent, false, null);
    }

    /**
     * Mark multiple attachments as restored (using AttachmentUtils.markAttachmentAsRestored)
     * This method does not restore an attachment's content
     */
    public static void restoreAttachments(List<Attachment> attachments) {
        for (Attachment attachment : attachments) {
            AttachmentUtils.markAttachmentAsRestored(attachment);
        }
    }

    /**
     * Write an attachment's content onto the file system
     */
    private static void saveAttachmentContent(Attachment attachment, byte[] content, boolean encryptContent, byte[] initVector) {
        // Null content writes nothing and leaves the content path unchanged. Each directory step
        // below also returns silently on failure, so callers cannot tell that nothing was written.
        if (content == null) return;

        // Create attachments folder if needed
        String attachmentsDirectoryPath = AttachmentUtils.getAttachmentsDirectoryPath();
        boolean success = FileUtils.createDirectory(attachmentsDirectoryPath);
        if (!success) return;

        // Create attachments/content folder if needed
        String attachmentsContentDirectoryPath = AttachmentUtils.getAttachmentsContentDirectoryPath();
        success = FileUtils.createDirectory(attachmentsContentDirectoryPath);
        if (!success) return;

        // Create attachments/content/message_[ID] folder if needed
        String messageDirectoryPath = StrUtils.getString(attachmentsContentDirectoryPath, File.separator, "message_", String.valueOf(attachment.getMessageID()));
        success = FileUtils.createDirectory(messageDirectoryPath);
        if (!success) return;

        // Update attachment to include the content path
        String attachmentContentPath = StrUtils.getString(messageDirectoryPath, File.separator, "attachment_", attachment.getId());
        attachment.setContentPath(attachmentContentPath);

        // The same initVector used for encryption is stored at the attachment's IV path, because
        // the content cannot be read back without it.
        if (encryptContent) {
            content = CryptoManager.getInstance().encryptBytesWithSigningKey(content, initVector);
            FileUtils.writeContentToFile(attachment.getIvPath(), initVector);
        }

        // Write contents to file
        FileUtils.writeContentToFile(attachmentContentPath, content);

        // Update attachment in DB
        Attachment _attachment = AttachmentTable.getInstance().findById(attachment.getId());
        _attachment.setContentPath(attachmentContentPath);
        AttachmentTable.getInstance().updateEntity(_attachment);
    }

    /**
     * Write an attachment's content onto the file system
     */
    public static void saveAttachmentContent(Attachment attachment, byte[] content, byte[] initVector) {
        // Whether the content is encrypted follows the attachment's own flag. initVector is used
        // only in that case.
        saveAttachmentContent(attachment, content, attachment.isEncrypted(), initVector);
    }

    /**
     * Write a photo attachment's content onto the file system with an image-specific initialisation vector
     * and create a thumbnail of the photo
     */
    public static void savePhotoAttachmentContent(Attachment attachment, byte[] content) {

        // Generate image-specific initialisation vector
        byte[] initialisationVector = CryptoManager.getInstance().getSalt();
        // The same IV is passed to the thumbnail so both files are written with one vector.
        saveAttachmentContent(attachment, content, initialisationVector);
        PhotoUtils.createThumbnailFromPhotoContent(attachment, content, initialisationVector);
    }
}
