/*
 * Builds a bare condition without the WHERE keyword, matching rows whose providerID equals the
 * given string. For example, the ID a'b gives providerID='a''b'.
 */
package ish.de.ibm.com.bluepostboxsdk.d.q.provider;

import ish.de.ibm.com.bluepostboxsdk.database2.ProvidersContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class ProviderIdFilter implements ProvidersContract, SqlStatement {

    private String providerId;

    public ProviderIdFilter(String providerId) {
        this.providerId = providerId;
    }

    @Override
    public String toSql() {
        // escape quotes so the id stays inside the SQL string literal
        String escapedId = providerId == null ? null : providerId.replace("'", "''");
        return StrUtils.getString("providerID", "=", "'", escapedId, "'");
    }

}
