/*
 * Builds a SELECT of every AdditionalInfo row whose contextID equals the given id, escaped and
 * quoted. ContextKeyQuery extends it by appending a further AND term.
 */
package ish.de.ibm.com.bluepostboxsdk.additionalinfo.queries;

import android.database.DatabaseUtils;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class ContextIdQuery implements SqlStatement {
    private final String contextId;

    public ContextIdQuery(String contextId) {
        this.contextId = contextId;
    }

    @Override
    public String toSql() {
        return StrUtils.getString("SELECT * FROM ", "AdditionalInfo", " WHERE ", "contextID", " = ", DatabaseUtils.sqlEscapeString(String.valueOf(contextId)));
    }
}
