/*
 * Builds a query that selects every column of the row in one table whose _id equals the given id.
 */
package ish.de.ibm.com.bluepostboxsdk.db.selection;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class RowByIdSelection implements SqlStatement {

    /**
     * Both fields are final, so an instance always renders the same query.
     */
    private final String table;
    private final int id;

    public RowByIdSelection(String table, int id) {
        this.table = table;
        this.id = id;
    }


    @Override
    public String toSql() {
        // For table msg and id 4, the parts spell "SELECT * FROM msg WHERE _id=4".
        return StrUtils.getString("SELECT * FROM ", table,
                                  " WHERE ", "_id",
                                  "=", id);
    }
}
