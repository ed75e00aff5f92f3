/*
 * Builds the SELECT for every Attachment row that belongs to one message id.
 */
package ish.de.ibm.com.bluepostboxsdk.attachment.query;

import ish.de.ibm.com.bluepostboxsdk.database2.AttachmentContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class AttachmentByMessageIdQuery implements AttachmentContract, SqlStatement {
    private int messageId;

    public AttachmentByMessageIdQuery(int messageId) {
        this.messageId = messageId;
    }


    /**
     * The id is an int, so it is appended without quotes or escaping. For example, messageId 42
     * gives SELECT * FROM Attachment WHERE messageID=42.
     */
    @Override
    public String toSql() {
        String selectRow = StrUtils.getString(
                "SELECT * FROM ",
                "Attachment",
                " WHERE ",
                "messageID",
                "=",
                this.messageId);

        return selectRow;
    }
}
