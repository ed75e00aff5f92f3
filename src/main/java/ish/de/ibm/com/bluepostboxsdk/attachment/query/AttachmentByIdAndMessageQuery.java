/*
 * Builds the SELECT that finds the attachment with a given attachment id inside one message in the
 * Attachment table.
 */
package ish.de.ibm.com.bluepostboxsdk.attachment.query;

import ish.de.ibm.com.bluepostboxsdk.database2.AttachmentContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class AttachmentByIdAndMessageQuery implements AttachmentContract, SqlStatement {
    private final int messageId;
    private final String attachmentId;

    public AttachmentByIdAndMessageQuery(int messageId, String attachmentId) {
        this.messageId = messageId;
        this.attachmentId = attachmentId;
    }


    /**
     * With messageId 5 and attachmentId a'b the pieces give SELECT * FROM Attachment WHERE
     * attachmentID='a''b' AND messageID='5'. The int id needs no escaping because it can only hold
     * digits and a minus sign.
     */
    @Override
    public String toSql() {
        // single quotes are doubled so the id cannot end the SQL literal
        String selectRow = StrUtils.getString(
                "SELECT * FROM ",
                "Attachment",
                " WHERE ",
                "attachmentID",
                "='",
                this.attachmentId == null ? null : this.attachmentId.replace("'", "''"),
                "'",
                " AND ",
                "messageID",
                "='",
                this.messageId,
                "'");

        return selectRow;
    }
}
