/*
 * Builds the SQL that selects every ProviderInfo row whose updateTime is less than the timestamp
 * given to the constructor.
 */
package ish.de.ibm.com.bluepostboxsdk.d.query;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.database2.ProviderInfoContract;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class ProviderInfoUpdatedBeforeQuery implements ProviderInfoContract, SqlStatement {

    private long updateTime;

    public ProviderInfoUpdatedBeforeQuery(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toSql() {
        // The value is written inside single quotes, so 1000 gives updateTime < '1000'.
        return StrUtils.getString("SELECT * from ", "ProviderInfo", " where ", "updateTime", " < '", updateTime, "'");
    }
}
