package ish.de.ibm.com.bluepostboxsdk.messages.sql;

import ish.de.ibm.com.bluepostboxsdk.database2.MessageContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;

import java.util.List;

/**
 * MultiContextMessagesQuery variant that returns at most one row. The LIMIT is appended after the parent's
 * complete statement.
 */
public class ListLimitedQuery extends MultiContextMessagesQuery implements MessageContract, SqlStatement {
    public ListLimitedQuery(String tableName, String distinctBy, List<String> fields) {
        super(tableName, distinctBy, fields);
    }

    @Override
    public String toSql() {
        return super.toSql() + " LIMIT 1";
    }
}
