/*
 * Builds the SELECT for Attachment rows whose attachmentID equals a given string, whatever message
 * they belong to.
 */
package ish.de.ibm.com.bluepostboxsdk.attachment.query;

import ish.de.ibm.com.bluepostboxsdk.database2.AttachmentContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class AttachmentByIdQuery implements AttachmentContract, SqlStatement {
    private final String attachmentId;

    public AttachmentByIdQuery(String attachmentId) {
        this.attachmentId = attachmentId;
    }


    /**
     * For attachmentId x'y the result reads SELECT * FROM Attachment WHERE attachmentID='x''y'.
     * The escaping happens on each call, so the stored field keeps the raw value.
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
                "'");

        return selectRow;
    }
}
