/*
 * Supplies CountSelection with the Message table and a WHERE clause picking the photo-view
 * messages of one context. A row qualifies if its contextType is 2 or 5 with that contextID, or
 * its contextRootType is 2 or 5 with that contextRootID, and in either case its viewSelector has
 * all PHOTO bits. The clause is fixed in the constructor, and running or counting it is left to
 * CountSelection.
 */
package ish.de.ibm.com.bluepostboxsdk.messages.sql;

import ish.de.ibm.com.bluepostboxsdk.database2.MessageContract;
import ish.de.ibm.com.bluepostboxsdk.db.selection.CountSelection;
import ish.de.ibm.com.bluepostboxsdk.utils.DBUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

/**
 * selecting PHOTO Messages for a context
 */

public class PhotoMessagesQuery extends CountSelection implements MessageContract {
    /**
     * Query all messages from context.
     */
    public PhotoMessagesQuery(String contextId) {
        // The outer parentheses group the two OR branches so the viewSelector test applies to
        // both, and the same id is compared to contextID and contextRootID.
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
                    " AND ",
                    "(",
                            "viewSelector", " & ", ViewSelector.PHOTO.getValue(), ") = ",
                            ViewSelector.PHOTO.getValue())

        );

    }
}
