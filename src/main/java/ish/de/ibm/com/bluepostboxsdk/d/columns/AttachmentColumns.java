/*
 * Describes the projection of the attachment table's nineteen columns, each aliased with the "a_"
 * prefix. The aliases are exactly the names that AttachmentRowMapper.toAttachment reads when given
 * the prefix "a_", so a row selected through this projection can be turned back into an
 * Attachment. The optional constructor argument qualifies the source columns with a table name.
 */
package ish.de.ibm.com.bluepostboxsdk.d.columns;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class AttachmentColumns extends ColumnProjection {
    /**
     * Aliases are built once from prefix when the class is initialized. idColumn becomes "a__id",
     * matching tablePrefix+"_id" with tablePrefix "a_".
     */
    public static String prefix = "a_";
    public static String idColumn = prefix+"_id";
    public static String messageIdColumn = prefix+"messageID";
    public static String attachmentIdColumn = prefix+"attachmentID";
    public static String titleColumn = prefix+"title";
    public static String attachmentTypeColumn = prefix+"attachmentType";
    public static String contentPathColumn = prefix+"contentPath";
    public static String contentTypeColumn=prefix+"contentType";
    public static String zipColumn = prefix+"zip";
    public static String expiryDateColumn = prefix+"expiryDate";
    public static String unreadMarkLogicColumn = prefix+"unreadMarkLogic";
    public static String isReadColumn = prefix+"isRead";
    public static String readDateColumn = prefix+"readDate";
    public static String isArchivedColumn = prefix+"isArchived";
    public static String archivedDateColumn = prefix+"archivedDate";
    public static String receivedDateColumn = prefix+"receivedDate";
    public static String isRestoringColumn = prefix+"isRestoring";
    public static String restoreDateColumn = prefix+"restoreDate";
    public static String contentSizeColumn = prefix+"contentSize";
    public static String encryptedColumn = prefix+"encrypted";

    public AttachmentColumns() {
    }

    /**
     * This table qualifier is unrelated to the "a_" alias prefix. With "att" the list starts
     * "att._id as a__id,att.messageID as a_messageID".
     */
    public AttachmentColumns(final String prefix) {
        super(prefix);
    }

    @Override
    public List<Pair<String, String>> getColumns() {
        // The source names must match the attachment table's columns, and the aliases must match
        // the names toAttachment reads. Dropping a column here makes reading fail, since
        // getColumnIndexOrThrow throws for a missing name.
        final List<Pair<String, String>> columns = new ArrayList<Pair<String, String>>();
        columns.add(new Pair<String,String>("_id", AttachmentColumns.idColumn));
        columns.add(new Pair<String,String>("messageID", AttachmentColumns.messageIdColumn));
        columns.add(new Pair<String,String>("attachmentID", AttachmentColumns.attachmentIdColumn));
        columns.add(new Pair<String,String>("title", AttachmentColumns.titleColumn));
        columns.add(new Pair<String,String>("attachmentType", AttachmentColumns.attachmentTypeColumn));
        columns.add(new Pair<String,String>("contentPath", AttachmentColumns.contentPathColumn));
        columns.add(new Pair<String,String>("contentType", AttachmentColumns.contentTypeColumn));
        columns.add(new Pair<String,String>("zip", AttachmentColumns.zipColumn));
        columns.add(new Pair<String,String>("expiryDate", AttachmentColumns.expiryDateColumn));
        columns.add(new Pair<String,String>("unreadMarkLogic", AttachmentColumns.unreadMarkLogicColumn));
        columns.add(new Pair<String,String>("isRead", AttachmentColumns.isReadColumn));
        columns.add(new Pair<String,String>("readDate", AttachmentColumns.readDateColumn));
        columns.add(new Pair<String,String>("isArchived", AttachmentColumns.isArchivedColumn));
        columns.add(new Pair<String,String>("archivedDate", AttachmentColumns.archivedDateColumn));
        columns.add(new Pair<String,String>("receivedDate", AttachmentColumns.receivedDateColumn));
        columns.add(new Pair<String,String>("isRestoring", AttachmentColumns.isRestoringColumn));
        columns.add(new Pair<String,String>("restoreDate", AttachmentColumns.restoreDateColumn));
        columns.add(new Pair<String,String>("contentSize", AttachmentColumns.contentSizeColumn));
        columns.add(new Pair<String,String>("encrypted", AttachmentColumns.encryptedColumn));
        return columns;
    }
}
