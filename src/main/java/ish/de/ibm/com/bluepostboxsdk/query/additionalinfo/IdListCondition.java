/*
 * Builds a WHERE fragment of the form _id IN (…), listing the integer row IDs joined by
 * StrUtils.getCommaSeparatedValues.
 */
package ish.de.ibm.com.bluepostboxsdk.query.additionalinfo;

import ish.de.ibm.com.bluepostboxsdk.database2.AdditionalInfoContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.List;

public class IdListCondition implements AdditionalInfoContract, SqlStatement {
    private List<Integer> ids;

    public IdListCondition(List<Integer> ids) {
        this.ids = ids;
    }

    @Override
    public String toSql() {
        // The IDs are integers, so they are inserted without quoting or escaping.
        return StrUtils.getString(
                "_id", " IN (", StrUtils.getCommaSeparatedValues(ids), ")"
        );
    }
}
