/*
 * Builds a condition matching rows whose viewSelector column has every bit of the mask set.
 */
package ish.de.ibm.com.bluepostboxsdk.db.selection;

import ish.de.ibm.com.bluepostboxsdk.database2.BaseContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class ViewMaskSelection implements BaseContract, SqlStatement {

    private int mask;

    public ViewMaskSelection(int mask) {
        this.mask = mask;
    }

    @Override
    public String toSql() {
        // The AND keeps only the mask bits, so equality needs all of them: mask 6 matches
        // viewSelector 7 (7 & 6 = 6) but not 5 (5 & 6 = 4), and mask 0 matches every row.
        return StrUtils.getString("(",
                                  "viewSelector",
                                  " & ",
                                  mask, ") = ",
                                  mask);
    }
}
