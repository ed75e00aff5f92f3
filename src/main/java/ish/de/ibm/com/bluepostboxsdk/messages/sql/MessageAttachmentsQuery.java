/*
 * Selects all columns of the Message rows whose _id is in the given list, each paired with the
 * attachment columns of its Attachment rows. The messages are filtered in a subquery and then
 * inner-joined, so a message without attachments yields no row, and a message with several
 * attachments yields one row per attachment.
 */
package ish.de.ibm.com.bluepostboxsdk.messages.sql;

import ish.de.ibm.com.bluepostboxsdk.d.columns.AttachmentColumns;
import ish.de.ibm.com.bluepostboxsdk.database2.MessageContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.List;

/**
 * Select the messages and join them with attachment info.
 */
public class MessageAttachmentsQuery implements MessageContract, SqlStatement {

    private List<Integer> messageIds;

    public MessageAttachmentsQuery(List<Integer> messageIds) {
        this.messageIds = messageIds;
    }

    @Override
    public String toSql() {
        // The attachment columns carry the alias "a" so they match the "as a" of the join below.
        AttachmentColumns ac = new AttachmentColumns("a");

        return StrUtils.getString(
                "SELECT m.*,",
                ac.getColumnList(),
                " FROM (",
                " SELECT * FROM ",
                "Message",
                " WHERE ",
                "_id",
                " IN (",
                StrUtils.getCommaSeparatedValues(messageIds),
                ")",
                ") m ",
                " INNER JOIN ",
                "Attachment",
                " as a ",
                " ON ( m.",
                "_id",
                " = a.",
                "messageID",
                " )"
                );
    }
}
