/*
 * Builds a SQL WHERE fragment that matches a single context ID held in a quote-escaped string
 * literal.
 */
package ish.de.ibm.com.bluepostboxsdk.query.additionalinfo;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class ContextIdCondition implements SqlStatement {

    private final String contextId;

    public ContextIdCondition(String contextId) {
        this.contextId = contextId;
    }

    @Override
    public String toSql() {
        return StrUtils.getString("contextID", "='", escapeLiteral(contextId), "'");
    }

    /**
     * Doubles single quotes, so it's yields contextID='it''s'; null passes through unchanged.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
