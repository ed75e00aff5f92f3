package ish.de.ibm.com.bluepostboxsdk.messages.sql;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

/**
 * Same SQL as ContextRootMessagesQuery, but cut to at most one row by a trailing LIMIT 1.
 */
public class LimitedQuery extends ContextRootMessagesQuery implements SqlStatement {

    public LimitedQuery(String sqlString) {
        super(sqlString);
    }

    @Override
    public String toSql() {
        return StrUtils.getString(super.toSql(), " LIMIT 1");
    }
}
