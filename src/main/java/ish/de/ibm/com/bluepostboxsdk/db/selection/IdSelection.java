/*
 * Produces a condition matching the one row whose _id equals the given id; for example, 7 gives
 * "_id=7".
 */
package ish.de.ibm.com.bluepostboxsdk.db.selection;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;

public class IdSelection implements SqlStatement {
    private int id;

    public IdSelection(int id) {
        this.id = id;
    }

    @Override
    public String toSql() {
        return "_id=" + id;
    }
}
