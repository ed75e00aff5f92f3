/*
 * Finds AdditionalInfo rows with a given key under one context root that carry all bits of a view
 * selector and own at least one AdditionalInfoValue equal to the given text. The inner SELECT
 * filters AdditionalInfo first. The INNER JOIN then drops infos that have no matching value.
 */
package ish.de.ibm.com.bluepostboxsdk.additionalinfo.queries;

import android.database.DatabaseUtils;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

public class ValueJoinQuery implements SqlStatement {
    private final String key;
    private final String value;
    private final String contextRootId;
    private final int contextRootType;
    private final ViewSelector viewSelector;

    public ValueJoinQuery(String key, String value, String contextRootId, int contextRootType, ViewSelector viewSelector) {

        this.key = key;
        this.value = value;
        this.contextRootId = contextRootId;
        this.contextRootType = contextRootType;
        this.viewSelector = viewSelector;
    }


    @Override
    public String toSql() {
        // Only ai.* is returned. Nothing removes duplicates, so an info holding the same value
        // twice appears twice. A null key, root id or value becomes the literal 'null' through
        // String.valueOf.
        return StrUtils.getString(
                "SELECT ai.*",
                " FROM (",
                " SELECT * FROM ", "AdditionalInfo",
                " WHERE ", "key", "=", DatabaseUtils.sqlEscapeString(String.valueOf(key)),
                " AND ", "contextRootID", "=", DatabaseUtils.sqlEscapeString(String.valueOf(contextRootId)),
                " AND ", "contextRootType", "=", contextRootType,
                " AND (", "viewSelector", " & ", viewSelector.getValue(), ") = ", viewSelector.getValue(),
                " ) as ai",
                " INNER JOIN ", "AdditionalInfoValue", " v ON ai.", "_id", "=",
                "v.", "additionalInfoID",
                " AND v.", "value", "=", DatabaseUtils.sqlEscapeString(String.valueOf(value))
        );
    }
}
