package ish.de.ibm.com.bluepostboxsdk.messages.sql;

import ish.de.ibm.com.bluepostboxsdk.database2.MessageContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;

/**
 * Restricts the statement built by ContextAndRootMessagesQuery to its first row by appending LIMIT 1 after the
 * complete parent SQL.
 */
public class PairLimitedQuery extends ContextAndRootMessagesQuery implements MessageContract, SqlStatement {
    public PairLimitedQuery(String tableName, String whereClause) {
        super(tableName, whereClause);
    }

    @Override
    public String toSql(){
        StringBuilder builder = new StringBuilder();
        builder.append(super.toSql())
                .append(" LIMIT 1");
        return builder.toString();
    }
}
