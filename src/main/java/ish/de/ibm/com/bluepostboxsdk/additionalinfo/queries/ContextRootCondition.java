/*
 * Builds a SQL WHERE fragment that matches one context root by type and ID and keeps only rows
 * whose viewSelector column has every bit of the given view selector set.
 */
package ish.de.ibm.com.bluepostboxsdk.additionalinfo.queries;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

public class ContextRootCondition implements SqlStatement {

    private final String contextRootId;
    private final int contextRootType;
    private final ViewSelector viewSelector;

    public ContextRootCondition(String contextRootId, int contextRootType, ViewSelector viewSelector) {
        this.contextRootId = contextRootId;
        this.contextRootType = contextRootType;
        this.viewSelector = viewSelector;
    }

    @Override
    public String toSql() {
        // The mask test (viewSelector & v) = v passes only when all bits of v are present: with v
        // = 10, a row value of 14 passes (14 & 10 = 10) but 8 fails (8 & 10 = 8).
        return StrUtils.getString(
                "contextRootType", "=", contextRootType, " AND ",
                "contextRootID", "='", escapeLiteral(contextRootId), "'", " AND ",
                "(", "viewSelector", " & ", viewSelector.getValue(), ") = ", viewSelector.getValue()
        );
    }

    /**
     * Doubles each single quote so the value stays inside its SQL literal, e.g. it's becomes
     * it''s; null is returned unchanged.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
