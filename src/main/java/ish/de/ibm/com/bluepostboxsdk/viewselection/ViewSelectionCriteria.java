/*
 * Builds a WHERE condition over nodes that limits _id to the given list and tests viewSelector
 * against one value. Subclasses decide through isExactMatch whether that test is equality or a
 * bitmask check.
 */
package ish.de.ibm.com.bluepostboxsdk.viewselection;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.database2.NodeContract;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.List;

public abstract class ViewSelectionCriteria implements NodeContract, SqlStatement {

    private List<Integer> nodeIds;
    private int selectorValue;

    public ViewSelectionCriteria(List<Integer> nodeIds, int selectorValue) {
        this.nodeIds = nodeIds;
        this.selectorValue = selectorValue;
    }

    private String buildSelectorClause() {
        String result;
        if (isExactMatch()) {
            result = StrUtils.getString("viewSelector", " = ", selectorValue);
        } else {
            // Bitmask test: with selector 6 (bits 2 and 4), a viewSelector of 7 gives 7 & 6 = 6
            // and matches, while 4 gives 4 and does not. A selector of 0 matches every row, since
            // x & 0 is 0.
            result = StrUtils.getString("(", "viewSelector", " & ", selectorValue, ") = ", selectorValue);
        }
        return result;
    }

    @Override
    public String toSql() {
        String result = StrUtils.getString("_id", " IN (", StrUtils.getCommaSeparatedValues(nodeIds), ")",
                // Add nodeSelection
                " AND ", buildSelectorClause());

        return result;
    }

    /**
     * Package-private, so only classes in this package can supply the match mode.
     */
    abstract boolean isExactMatch();
}
