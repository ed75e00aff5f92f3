/*
 * Builds a whole query rather than a condition: a SELECT of every AdditionalInfoValue column for
 * one additionalInfoID. It passes the statement text, "=" and the int id to StrUtils.getString.
 */
package ish.de.ibm.com.bluepostboxsdk.d.additionalinfo.query;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class AdditionalInfoValueByIdClause implements SqlStatement{
    private int additionalInfoId;
    public AdditionalInfoValueByIdClause(final int additionalInfoId){
        this.additionalInfoId =  additionalInfoId;
    }
    @Override
    public String toSql() {
        return StrUtils.getString("SELECT * FROM AdditionalInfoValue WHERE additionalInfoID","=",additionalInfoId);
    }
}
