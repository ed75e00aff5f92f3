/*
 * Builds a WHERE fragment that matches all four parts of a context (context ID, context type,
 * context root ID and context root type) joined by AND.
 */
package ish.de.ibm.com.bluepostboxsdk.query.additionalinfo;

import ish.de.ibm.com.bluepostboxsdk.database2.AdditionalInfoContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class FullContextCondition implements AdditionalInfoContract, SqlStatement {
    private String contextRootId;
    private int contextRootType;
    private String contextId;
    private int contextType;

    public FullContextCondition(String contextRootId, int contextRootType, String contextId, int contextType) {
        this.contextRootId = contextRootId;
        this.contextRootType = contextRootType;
        this.contextId = contextId;
        this.contextType = contextType;
    }

    @Override
    public String toSql() {
        // Both IDs are quote-escaped string literals and both types are bare numbers. For
        // constructor arguments ("r", 1, "c", 2) this yields contextID='c' AND contextType=2 AND
        // contextRootID='r' AND contextRootType=1. The constructor takes the root first, but the
        // SQL lists the context first.
        return StrUtils.getString(
                "contextID", "=", "'", escapeLiteral(contextId), "'", " AND ",
                "contextType", "=", contextType, " AND ",
                "contextRootID", "=", "'", escapeLiteral(contextRootId), "'", " AND ",
                "contextRootType", "=", contextRootType
        );
    }

    /**
     * Doubles single quotes in each ID; null passes through.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
