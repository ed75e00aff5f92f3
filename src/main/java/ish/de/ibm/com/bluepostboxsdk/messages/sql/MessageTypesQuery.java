/*
 * Builds a query listing each distinct messageType in Message, optionally limited by archive
 * state.
 */
package ish.de.ibm.com.bluepostboxsdk.messages.sql;

import ish.de.ibm.com.bluepostboxsdk.database2.MessageContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class MessageTypesQuery implements MessageContract, SqlStatement{

    private Boolean archived;

    public MessageTypesQuery(Boolean archived) {
        this.archived = archived;
    }

    @Override
    public String toSql() {
        String query =
                StrUtils.getString("SELECT DISTINCT ", "messageType", " FROM ", "Message");
        // A null flag leaves out the WHERE clause, so types from archived and unarchived messages
        // are both listed; true maps to isArchived = 1, false to 0.
        if (archived != null) {
            query =
                    StrUtils.getString(query, " WHERE ", "isArchived", " = ", archived ? 1 : 0);
        }
        return query;
    }

}
