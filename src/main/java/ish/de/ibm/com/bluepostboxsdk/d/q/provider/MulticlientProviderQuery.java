/*
 * Builds a query returning all columns of each Providers row whose multiclientAllowed column
 * equals 1, without the language and country joins that ProviderQueries adds.
 */
package ish.de.ibm.com.bluepostboxsdk.d.q.provider;

import ish.de.ibm.com.bluepostboxsdk.database2.ProvidersContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class MulticlientProviderQuery implements ProvidersContract, SqlStatement {
    @Override
    public String toSql() {
        return StrUtils.getString(
                " SELECT * FROM ",
                "Providers", " WHERE ",
                "multiclientAllowed", " = 1");
    }
}
