package ish.de.ibm.com.bluepostboxsdk.messages.sql;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;

/**
 * ContextMessagesQuery variant that appends LIMIT 1 to the parent statement, so it returns at most one row.
 */
public class SingleLimitedQuery extends ContextMessagesQuery implements SqlStatement {

    public SingleLimitedQuery(String sqlString) {
        super(sqlString);
    }

    @Override
    public String toSql() {
        StringBuilder builder = new StringBuilder();
        builder.append(super.toSql())
                .append(" LIMIT 1");
        return builder.toString();
    }
}
