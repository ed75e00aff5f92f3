/*
 * Builds a WHERE fragment for one key within a context, matching an exact importance value and an
 * exact viewSelector value. Here viewSelector uses plain equality rather than the bit-mask test
 * used elsewhere, so a row with extra selector bits does not match. The constructor sets the
 * fields, and only toSql reads them.
 */
package ish.de.ibm.com.bluepostboxsdk.query.additionalinfo;

import ish.de.ibm.com.bluepostboxsdk.database2.AdditionalInfoContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoImportance;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

public class KeyedImportanceCondition implements AdditionalInfoContract, SqlStatement {
    private String contextId;
    private int contextType;
    private String key;
    private AdditionalInfoImportance importance;
    private ViewSelector viewSelector;

    /**
     * Constructor of this class
     */
    public KeyedImportanceCondition(String contextId, int contextType, String key,
                                    AdditionalInfoImportance importance, ViewSelector viewSelector) {
        this.contextId = contextId;
        this.contextType = contextType;
        this.key = key;
        this.importance = importance;
        this.viewSelector = viewSelector;
    }

    @Override
    public String toSql() {
        // toSql calls getValue on importance and viewSelector, so neither may be null when it
        // runs; contextId and key are quote-escaped. With a selector value of 2, a row holding 2
        // matches but one holding 6 does not, although (viewSelector & 2) = 2 would accept 6.
        return StrUtils.getString(
                "contextID", " = '", escapeLiteral(contextId), "'",
                " AND ",
                "contextType", " = ", contextType,
                " AND ",
                "key", " = '", escapeLiteral(key), "' AND ",
                "importance", " = ", importance.getValue(),
                " AND ",
                "viewSelector", "=", viewSelector.getValue()
        );
    }

    /**
     * Doubles single quotes, e.g. it's becomes it''s; null passes through.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
