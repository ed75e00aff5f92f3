/*
 * Builds a query for the largest additionalInfoIndex among rows with a given contextID and
 * contextRootID. When nothing matches, SQLite returns one row holding NULL.
 */
package ish.de.ibm.com.bluepostboxsdk.additionalinfo.queries;

import android.database.DatabaseUtils;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class MaxIndexQuery implements SqlStatement {
    private final String contextId;
    private final String contextRootId;

    /**
     * The first argument becomes contextId and the second becomes contextRootId.
     */
    public MaxIndexQuery(String contextType, String contextRootI) {
        this.contextId = contextType;
        this.contextRootId = contextRootI;
    }

    @Override
    public String toSql() {
        return StrUtils.getString("SELECT MAX(", "additionalInfoIndex", ") FROM ", "AdditionalInfo", " WHERE ", "contextID", " = ", DatabaseUtils.sqlEscapeString(String.valueOf(contextId)),
                " AND ", "contextRootID", " = ", DatabaseUtils.sqlEscapeString(String.valueOf(contextRootId)));
    }
}
