/*
 * Base condition matching context ID and context type. The index, encryption and key conditions
 * extend it and begin their own fragment with its toSql output, then add further AND clauses.
 */
package ish.de.ibm.com.bluepostboxsdk.query.additionalinfo;

import ish.de.ibm.com.bluepostboxsdk.database2.AdditionalInfoContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class ContextIdTypeCondition implements AdditionalInfoContract, SqlStatement {
    private String contextId;
    private int contextType;

    public ContextIdTypeCondition(String contextId, int contextType) {
        this.contextId = contextId;
        this.contextType = contextType;
    }

    @Override
    public String toSql() {
        // For ID "x" and type 4 this yields contextID='x' AND contextType=4, without outer
        // parentheses, so a caller that combines it with OR must add its own.
        return StrUtils.getString(
                "contextID", "=", "'", escapeLiteral(contextId), "'",
                " AND ",
                "contextType", "=", contextType
        );
    }

    /**
     * Doubles single quotes so the ID cannot end its literal early; null passes through.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
