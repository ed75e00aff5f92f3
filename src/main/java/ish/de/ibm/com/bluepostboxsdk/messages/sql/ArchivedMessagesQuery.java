/*
 * Builds a SELECT over the Message table limited to rows whose viewSelector has every BPB bit set,
 * optionally narrowed to archived or non-archived rows, newest sentDate first. The statement grows
 * through successive StrUtils.getString concatenations, so the WHERE clause must come before the
 * AND filter and the ORDER BY must come last.
 */
package ish.de.ibm.com.bluepostboxsdk.messages.sql;

import ish.de.ibm.com.bluepostboxsdk.database2.MessageContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

public class ArchivedMessagesQuery implements MessageContract, SqlStatement {

    /**
     * Tri-state filter: null leaves isArchived unconstrained, while true or false restricts it.
     */
    private Boolean archived;


    public ArchivedMessagesQuery(Boolean archived){
        this.archived = archived;
    }

    @Override
    public String toSql() {

        String sql = StrUtils.getString("SELECT * FROM ", "Message");

        /* BPB filter */
        sql = StrUtils.getString(sql,
                " WHERE ",
                "(", "viewSelector", " & ", ViewSelector.BPB.getValue(), ") = ",
                ViewSelector.BPB.getValue()
        );

        /* Archived filter */
        if (archived != null) {

            // The flag is written as 1 or 0, e.g. true yields " AND isArchived=1", and it extends
            // the WHERE clause opened above.
            sql = StrUtils.getString(sql,
                    " AND ",
                    "isArchived", "=", Integer.valueOf(archived.booleanValue() ? 1 : 0)
            );
        }

        sql = StrUtils.getString(sql, " ORDER BY ", "sentDate", " DESC");

        return sql;
    }
}
