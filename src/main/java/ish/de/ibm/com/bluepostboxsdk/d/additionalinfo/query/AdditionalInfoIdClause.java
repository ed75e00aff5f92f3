/*
 * Builds the SQL condition that matches rows by additionalInfoID. It hands the column name, "="
 * and the int id to StrUtils.getString, and leaves the id unquoted.
 */
package ish.de.ibm.com.bluepostboxsdk.d.additionalinfo.query;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class AdditionalInfoIdClause implements SqlStatement {
    private int additionalInfoId;

    public AdditionalInfoIdClause(final int additionalInfoId) {
        this.additionalInfoId = additionalInfoId;
    }

    @Override
    public String toSql() {
        return StrUtils.getString("additionalInfoID","=",additionalInfoId);
    }
}
