/*
 * Builds a query that joins photo messages with messageType 9 to their Attachment rows. The
 * messages must have context type 4, context root type 3 and match both given ids.
 */
package ish.de.ibm.com.bluepostboxsdk.messages.sql;

import ish.de.ibm.com.bluepostboxsdk.database2.MessageContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

public class PhotoAttachmentsQuery implements MessageContract, SqlStatement{

    private String contextId;

    private String contextRootId;

    public PhotoAttachmentsQuery(final String contextId, final String contextRootId) {
        this.contextId = contextId;
        this.contextRootId = contextRootId;
    }

    /**
     * Both tables have _id and messageID columns, so the select list aliases them as
     * message_row_id, message_messageID, attachment_row_id and attachment_messageID. Readers
     * should use those aliases, since m.* and a.* repeat the plain names. The join compares
     * Attachment.messageID with the message's row id _id, not its messageID text. Because it is an
     * INNER JOIN, a message with no attachment yields no row, and one with three attachments
     * yields three rows.
     */
    @Override
    public String toSql() {
        String escapedContextId = SqlLiterals.escape(contextId);
        String escapedContextRootId = SqlLiterals.escape(contextRootId);
        // @formatter:off
        String query = StrUtils.getString(
                "SELECT m.*,m.", "_id", " as message_row_id, m.", "messageID", " as message_messageID, ",
                        " a.*,a.", "_id", " as attachment_row_id, a.", "messageID", " as attachment_messageID ",
                        " FROM (",
                          " SELECT * FROM ", "Message",
                            " WHERE ", "contextID", " = ", "'", escapedContextId, "'", " AND ", "contextRootID", "=", "'", escapedContextRootId, "'", " AND ", "contextType", " = ", 4, " AND ", "contextRootType", " = ", 3, " AND ", "messageType", "=", 9, " AND ", "(", "viewSelector", "&", ViewSelector.PHOTO.getValue(), ")=", ViewSelector.PHOTO.getValue(), ") m ",
                        " INNER JOIN ", "Attachment", " as a ", " ON ( m.", "_id", " = a.", "messageID", " )"
        );
        // @formatter:on
        return query;
    }
}
