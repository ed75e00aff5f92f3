/*
 * Builds a SELECT for the largest additionalInfoIndex among AdditionalInfo rows of one contextID;
 * with no matching rows, SQL MAX still yields one row holding NULL.
 */
package ish.de.ibm.com.bluepostboxsdk.data.node.query;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class MaxAdditionalInfoIndexQuery implements SqlStatement {

    private final String contextId;

    public MaxAdditionalInfoIndexQuery(String contextId) {
        this.contextId = contextId;
    }

    @Override
    public String toSql() {
        return StrUtils.getString("SELECT MAX(",
                "additionalInfoIndex", ")") +
                StrUtils.getString(" FROM ", "AdditionalInfo") +
                StrUtils.getString(" WHERE ", "contextID", " = ", "'", escape(contextId), "'");
    }

    /**
     * Doubles single quotes so the value stays inside its quoted literal, e.g. a'b becomes a''b;
     * null passes through unchanged.
     */
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
