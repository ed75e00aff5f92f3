package ish.de.ibm.com.bluepostboxsdk.model.document;

import java.util.List;

/**
 * A message to archive, by its local row id, with the attachments to archive along with it.
 */
public class MessageToArchive {
    private final int id;
    private final List<Attachment> attachments;

    public MessageToArchive(int id, List<Attachment> attachments) {
        this.id = id;
        this.attachments = attachments;
    }

    public int getId() {
        return id;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }
}
