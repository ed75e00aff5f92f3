/*
 * Supplies CountSelection with the Message table and a WHERE clause for the unread photo-view
 * messages of one context. A row qualifies if it has contextType 2 or 5 with that contextID, or
 * contextRootType 2 or 5 with that contextRootID, and also has isRead equal to 0 and all PHOTO
 * viewSelector bits set. Only the clause text is built here.
 */
package ish.de.ibm.com.bluepostboxsdk.messages.sql;

import ish.de.ibm.com.bluepostboxsdk.database2.MessageContract;
import ish.de.ibm.com.bluepostboxsdk.db.selection.CountSelection;
import ish.de.ibm.com.bluepostboxsdk.utils.DBUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

/**
 * Calculate the number of unread photo messages for a certain context
 */
public class UnreadPhotoMessagesQuery extends CountSelection implements MessageContract {
    /**
     * Query all unread messages
     */
    public UnreadPhotoMessagesQuery(String contextId) {
        // This is the photo message clause with the isRead condition added; it sits after the
        // closing "))" so it applies to both context branches, not only the root one.
        super("Message",
                StrUtils.getString(
                        " WHERE (((",
                                "contextType", " = ", 2,
                                " OR ",
                                "contextType", " = ", 5,
                                ")",
                                " AND ", "contextID", " =", DBUtils.sqlEscapeString(contextId), " )",
                        " OR ((",
                        "contextRootType", " = ", 2,
                        " OR ",
                        "contextRootType", " = ", 5,
                        ")",
                        " AND ", "contextRootID", " =", DBUtils.sqlEscapeString(contextId), "))",

                        " AND ", "isRead", " = ", 0,
                        " AND ",
                        "(",
                        "viewSelector", " & ", ViewSelector.PHOTO.getValue(), ") = ",
                        ViewSelector.PHOTO.getValue())

        );

    }
}
