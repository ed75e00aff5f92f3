/*
 * Selects every Message row whose viewSelector equals the given selector's value exactly.
 */
package ish.de.ibm.com.bluepostboxsdk.messages.sql;

import ish.de.ibm.com.bluepostboxsdk.database2.MessageContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

public class MessagesByViewSelectorQuery implements MessageContract, SqlStatement {

    /**
     * Must be non-null because toSql calls getValue on it.
     */
    private ViewSelector viewSelector;

    public MessagesByViewSelectorQuery(ViewSelector viewSelector){
        this.viewSelector = viewSelector;
    }

    @Override
    public String toSql() {

        String sql = StrUtils.getString("SELECT * FROM ", "Message");

        /* viewSelector filter */
        sql = StrUtils.getString(sql, " WHERE ", "viewSelector", "=", viewSelector.getValue());

        return sql;
    }
}
