/*
 * Builds an SQL query counting the rows of one table, optionally narrowed by a clause the caller
 * supplies.
 */
package ish.de.ibm.com.bluepostboxsdk.db.selection;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class CountSelection implements SqlStatement {
    private String table;
    private String where;

    public CountSelection(String table) {
        this(table, null);
    }

    public CountSelection(String table, String where) {
        this.table = table;
        this.where = where;
    }

    @Override
    public String toSql() {
        String sql = "SELECT COUNT(*) FROM " + table;
        // A null or empty clause gives a plain count; any other clause is appended as is, so it
        // must bring its own leading space and keyword.
        if (where != null && !where.isEmpty()) {
            sql += where;
        }
        return StrUtils.getString(sql);
    }
}
