/*
 * Adds file handling to the attachment table access. deleteByMessageId removes the stored content
 * files, thumbnails and additional info of a message's attachments. saveAttachments upserts each
 * attachment row before writing its content through AttachmentUtils. As a subclass of
 * AttachmentTable with its own singleton, getManagerInstance and AttachmentTable.getInstance
 * return two different objects over the same table.
 */
package ish.de.ibm.com.bluepostboxsdk.d.attachment;

import ish.de.ibm.com.bluepostboxsdk.additionalinfo.AdditionalInfoDao;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;
import ish.de.ibm.com.bluepostboxsdk.utils.AttachmentUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.FileUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.io.File;
import java.util.List;

public class AttachmentManager extends AttachmentTable {


    private AttachmentManager() {
        super();
    }

    /**
     * Returns the lazily created holder instance. It is separate from the AttachmentTable
     * singleton, so the synchronized methods of the two lock on different objects.
     */
    public static AttachmentManager getManagerInstance() {
        return AttachmentManager.InstanceHolder.INSTANCE;
    }



    /**
     * Looks attachments up through the AttachmentTable singleton. For each attachment with a
     * content path it deletes the file and its "_thumb" sibling. Additional info keyed by the
     * attachmentId is deleted for every attachment, with or without a path.
     */
    public void deleteByMessageId(int messageId) {

        List<Attachment> attachments = AttachmentTable.getInstance().findByMessageId(messageId);
        if (!CollectionUtils.isNullOrEmpty(attachments)) {
            String clearDirPath = null;
            for (Attachment attachment : attachments) {
                if (!StrUtils.isNullOrEmpty(attachment.getContentPath())) {
                    FileUtils.deleteFile(attachment.getContentPath());
                    FileUtils.deleteFile(attachment.getContentPath() + "_thumb");
                    if (StrUtils.isNullOrEmpty(clearDirPath)) {
                        // Only the directory of the first attachment with a path is kept. For
                        // "/files/42/doc.pdf" this is "/files/42", and only that directory is
                        // checked afterwards.
                        clearDirPath = attachment.getContentPath().substring(0,
                                attachment.getContentPath().lastIndexOf(File.separatorChar));
                    }
                }
                AdditionalInfoDao.getInstance().deleteAllOfKey(attachment.getAttachmentId());
            }
            // remove the attachment directory once nothing is left in it
            if (!StrUtils.isNullOrEmpty(clearDirPath)) {
                File file = new File(clearDirPath);
                if (file.isDirectory() && file.listFiles().length == 0) {
                    FileUtils.deleteFile(clearDirPath);
                }
            }
        }
    }

    /**
     * Skips attachments that are null or have no byte content. Each remaining one gets the message
     * id, then is inserted when no row matches the message and attachmentId, or updated under the
     * existing row id otherwise.
     */
    public void saveAttachments(final Message message) {
        if (!CollectionUtils.isNullOrEmpty(message.getAttachments())) {
            for (Attachment tmpAttachment : message.getAttachments()) {
                if (tmpAttachment != null && tmpAttachment.getContentAsByte() != null) {
                    tmpAttachment.setMessageID(message.getId());
                    final Attachment existingAttachment = findByMessageAndAttachmentId(message.getId(), tmpAttachment.getAttachmentId());
                    if (existingAttachment == null) {
                        final long id = insert(tmpAttachment);
                        tmpAttachment.setId((int) id);
                    } else {
                        tmpAttachment.setId(existingAttachment.getId());
                        updateEntity(tmpAttachment);
                    }
                    // The content is written after the upsert, so the attachment passed along
                    // already carries its row id. The salt is fetched from CryptoManager for each
                    // attachment.
                    final byte[] salt = CryptoManager.getInstance().getSalt();
                    AttachmentUtils.saveAttachmentContent(tmpAttachment,tmpAttachment.getContentAsByte(), salt);
                }
            }
        }
    }


    private static class InstanceHolder {
        private static final AttachmentManager INSTANCE = new AttachmentManager();
    }
}
