/*
 * Narrows the four-part context match to one key and to rows whose viewSelector contains every bit
 * of the given ViewSelector.
 */
package ish.de.ibm.com.bluepostboxsdk.query.additionalinfo;

import ish.de.ibm.com.bluepostboxsdk.database2.AdditionalInfoContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

public class FullContextKeyCondition extends FullContextCondition implements AdditionalInfoContract, SqlStatement {
    private String key;
    private ViewSelector viewSelector;

    public FullContextKeyCondition(String contextRootId, int contextRootType, String contextId, int contextType,
                                   String key, ViewSelector viewSelector) {
        super(contextRootId, contextRootType, contextId, contextType);
        this.key = key;
        this.viewSelector = viewSelector;
    }

    @Override
    public String toSql() {
        // Appends to the parent fragment. With a selector value of 4 the last clause reads
        // (viewSelector & 4) = 4, so a row value of 6 matches and 2 does not. toSql calls getValue
        // on the selector, so it must be set.
        return StrUtils.getString(
                super.toSql(),
                " AND ",
                "key", "=", "'", escapeLiteral(key), "'",
                " AND ",
                "(", "viewSelector", " & ", viewSelector.getValue(), ") = ", viewSelector.getValue()
        );
    }

    /**
     * Doubles single quotes in the key; null passes through.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
