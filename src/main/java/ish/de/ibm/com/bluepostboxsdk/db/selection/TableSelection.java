/*
 * Builds an unfiltered query that returns every column of every row in the named table.
 */
package ish.de.ibm.com.bluepostboxsdk.db.selection;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;

public class TableSelection implements SqlStatement {
    private String table;

    public TableSelection(String table) {

        this.table = table;
    }

    @Override
    public String toSql() {
        // The table name is inserted without quoting.
        return "SELECT * FROM " + table;
    }
}
