/*
 * Builds the additionalInfoID condition with the id wrapped in single quotes. It passes the
 * column, "='", the int id and "'" to StrUtils.getString; the id is final once constructed.
 */
package ish.de.ibm.com.bluepostboxsdk.d.additionalinfo.query;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class QuotedAdditionalInfoIdClause implements SqlStatement {
    private final int additionalInfoId;
    public QuotedAdditionalInfoIdClause(final int id) {
        this.additionalInfoId = id;
    }

    @Override
    public String toSql() {
        return StrUtils.getString("additionalInfoID","='",additionalInfoId,"'");
    }
}
