/*
 * Builds an UPDATE that removes one view-selector flag from the Node rows chosen by a
 * BitmaskViewSelection built from the same id list and flag.
 */
package ish.de.ibm.com.bluepostboxsdk.data.node.query;

import ish.de.ibm.com.bluepostboxsdk.database2.NodeContract;
import ish.de.ibm.com.bluepostboxsdk.viewselection.BitmaskViewSelection;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.List;

public class ClearViewSelectorQuery implements NodeContract, SqlStatement {

    private List<Integer> nodeIds;
    private int selectorFlag;

    public ClearViewSelectorQuery(List<Integer> nodeIds, int selectorFlag) {
        this.nodeIds = nodeIds;
        this.selectorFlag = selectorFlag;
    }

    @Override
    public String toSql() {
        // The subtraction clears the flag only on rows that have it set: viewSelector 7 minus flag
        // 2 gives 5, but on 5 it would give 3. Which rows BitmaskViewSelection matches therefore
        // decides whether other bits stay intact.
        BitmaskViewSelection selectorClause = new BitmaskViewSelection(nodeIds, selectorFlag);

        // subtracts the selector flag from the view selector of the matching nodes
        return StrUtils.getString("UPDATE ", "Node",
                " SET ", "viewSelector", " = ", "viewSelector", " - ",
                selectorFlag, " WHERE ", selectorClause.toSql());
    }
}
