/*
 * Adds an equality test on key to the ContextIdQuery SELECT, which yields the rows of one context
 * id that have one key.
 */
package ish.de.ibm.com.bluepostboxsdk.additionalinfo.queries;

import android.database.DatabaseUtils;

import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class ContextKeyQuery extends ContextIdQuery {
    private String key;

    public ContextKeyQuery(String contactId, String key) {
        super(contactId);
        this.key = key;
    }

    @Override
    public String toSql() {
        return StrUtils.getString(super.toSql(), " AND ", "key", " = ", DatabaseUtils.sqlEscapeString(String.valueOf(key)));
    }
}
