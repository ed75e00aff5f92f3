/*
 * Selects the single Authentication row with the highest timestamp, or no row when the table is
 * empty.
 */
package ish.de.ibm.com.bluepostboxsdk.authentication.query;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class LatestAuthenticationQuery implements SqlStatement {
    @Override
    public String toSql() {
        return StrUtils.getString("SELECT * FROM ", "Authentication", " ORDER BY ", "timestamp", " DESC LIMIT 1");
    }
}
