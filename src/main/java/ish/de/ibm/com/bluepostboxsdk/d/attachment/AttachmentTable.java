/*
 * Data-access object for the "Attachment" table, built on GenericDao with an AttachmentRowMapper.
 * It looks attachments up by row id, message id and attachmentId, and offers an upsert keyed by
 * message and attachmentId. Some variants also load each attachment's content through readContent.
 * The list lookups are synchronized on the instance.
 */
package ish.de.ibm.com.bluepostboxsdk.d.attachment;

import ish.de.ibm.com.bluepostboxsdk.attachment.cursor.AttachmentCursorMapper;
import ish.de.ibm.com.bluepostboxsdk.attachment.query.AttachmentByIdAndMessageQuery;
import ish.de.ibm.com.bluepostboxsdk.attachment.query.AttachmentByIdQuery;
import ish.de.ibm.com.bluepostboxsdk.attachment.query.AttachmentByMessageIdQuery;
import ish.de.ibm.com.bluepostboxsdk.attachment.values.AttachmentIdValues;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.GenericDao;

import java.util.List;

public class AttachmentTable extends GenericDao<Attachment> {
    /**
     * Protected rather than private so AttachmentManager can extend this class; outside code gets
     * the shared instance from getInstance.
     */
    protected AttachmentTable() {
        super(new AttachmentRowMapper());
    }

    public static AttachmentTable getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * queryFirst returns the first row matching both the message and the attachmentId;
     * saveOrUpdate and AttachmentManager use this to decide between insert and update.
     */
    public Attachment findByMessageAndAttachmentId(int messageID, String attachmentId) {
        return queryFirst(new AttachmentByIdAndMessageQuery(messageID,attachmentId));
    }


    /**
     * Unlike the other lookups, this one reads the result with an AttachmentCursorMapper instead
     * of the table's AttachmentRowMapper.
     */
    public Attachment findByAttachmentId(String attachmentId) {
        return queryOne(new AttachmentByIdQuery(attachmentId),new AttachmentCursorMapper());
    }

    /**
     * messageId is used only to find an existing row and is not copied onto the attachment. For a
     * new row, the id returned by insert is narrowed to int. Otherwise the attachment takes the
     * existing row's id and is updated under it.
     */
    public void saveOrUpdate(final int messageId, final Attachment attachment) {
        final Attachment existingAttachment = findByMessageAndAttachmentId(messageId, attachment.getAttachmentId());
        if (existingAttachment == null) {
            final long id = insert(attachment);
            attachment.setId((int) id);
        } else {
            attachment.setId(existingAttachment.getId());
            updateEntity( attachment);
        }
    }

    /**
     * Returns null when no row has this id; otherwise the attachment's content is loaded before it
     * is returned.
     */
    public Attachment findWithContent(int id) {
        Attachment attachment = findById(id);
        if (attachment != null) {
            attachment.readContent();
        }
        return attachment;
    }




	@Override
	protected String getTableName() {
		return "Attachment";
	}



    public void updateContentId(final int id, final String contentId) {
        updateById(id, new AttachmentIdValues(contentId));
    }

    public synchronized List<Attachment> findByMessageId(int messageId) {
        return queryList(new AttachmentByMessageIdQuery(messageId));
    }

    /**
     * Synchronized like findByMessageId, which it calls. Java locks are reentrant, so the nested
     * call does not block.
     */
    public synchronized List<Attachment> findByMessageIdWithContent(int messageId) {
        List<Attachment> attachments = findByMessageId(messageId);

        for (Attachment attachment : attachments) {
            attachment.readContent();
        }

        return attachments;
    }


    private static class InstanceHolder {
		private static final AttachmentTable INSTANCE = new AttachmentTable();
	}
}
