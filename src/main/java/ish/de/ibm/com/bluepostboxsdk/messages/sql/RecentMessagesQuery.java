/*
 * Builds a SELECT of Message rows with a given contextType, contextRootType and contextRootID, a
 * sentDate strictly later than a threshold, and a viewSelector equal to the selector's value
 * exactly. The statement ends with its last WHERE condition, which lets subclasses append further
 * AND conditions.
 */
package ish.de.ibm.com.bluepostboxsdk.messages.sql;

import ish.de.ibm.com.bluepostboxsdk.database2.MessageContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.DBUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

/**
 * To obtain messages sent after a given date
 */
public class RecentMessagesQuery implements MessageContract, SqlStatement {

    private int contextType, contextRootType;
    private String contextRootId;
    /**
     * Compared with >, so a message whose sentDate equals this value exactly is excluded.
     */
    private long sentDate;
    private ViewSelector viewSelector;

    public RecentMessagesQuery(int contextType, int contextRootType,
                               String contextRootId, long sentDate,
                               ViewSelector viewSelector) {
        super();
        this.contextType = contextType;
        this.contextRootType = contextRootType;
        this.contextRootId = contextRootId;
        this.sentDate = sentDate;
        this.viewSelector = viewSelector;
    }

    @Override
    public String toSql() {

        // contextType and contextRootType are written as plain numbers and always filtered, unlike
        // the context query, which skips the root filter for non-positive root types.
        return StrUtils.getString("SELECT * FROM ",
                "Message",
                " WHERE ",
                "contextType",
                "=",
                contextType,
                " AND ",
                "contextRootType",
                "=",
                contextRootType,
                " AND ",
                "contextRootID",
                "=",
                DBUtils.sqlEscapeString(contextRootId),
                " AND ",
                "sentDate",
                " > ",
                sentDate,
                " AND ",
                "viewSelector",
                "=",
                viewSelector.getValue());
    }


}
