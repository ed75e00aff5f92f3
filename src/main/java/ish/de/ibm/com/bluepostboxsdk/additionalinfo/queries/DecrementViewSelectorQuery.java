/*
 * Builds an UPDATE that subtracts a fixed value from viewSelector. The rows are chosen by a
 * MaskViewSelectorCondition made from the same definitions and value.
 */
package ish.de.ibm.com.bluepostboxsdk.additionalinfo.queries;

import ish.de.ibm.com.bluepostboxsdk.database2.AdditionalInfoContract;
import ish.de.ibm.com.bluepostboxsdk.model.common.definitions.AdditionalInfosDefinitions;
import ish.de.ibm.com.bluepostboxsdk.query.additionalinfo.MaskViewSelectorCondition;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class DecrementViewSelectorQuery implements AdditionalInfoContract, SqlStatement {

    private int decrement;
    private SqlStatement whereQuery;

    public DecrementViewSelectorQuery(AdditionalInfosDefinitions definitions, int value) {
        this.decrement = value;
        this.whereQuery = new MaskViewSelectorCondition(definitions, null, value);
    }

    @Override
    public String toSql() {
        // The subtraction clears a bit only in a row that has it set; for example, 6 - 4 = 2. The
        // WHERE condition alone decides which rows are changed.
        return StrUtils.getString(
                "UPDATE ", "AdditionalInfo",
                " SET ", "viewSelector", " = ", "viewSelector", " - ", decrement,
                " WHERE ", whereQuery.toSql()
        );
    }
}
