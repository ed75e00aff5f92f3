/*
 * Builds the SQL that loads every ProviderInfo row of one provider, each joined to its Providers
 * row, selecting by the provider's string id.
 */
package ish.de.ibm.com.bluepostboxsdk.d.query;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.database2.ProviderInfoContract;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class ProviderQuery implements ProviderInfoContract, SqlStatement {

    private String providerId;

    public ProviderQuery(String providerId) {
        this.providerId = providerId;
    }

    @Override
    public String toSql() {
        // Double single quotes so the value stays inside the SQL string literal
        String escapedProviderId = providerId == null ? null : providerId.replace("'", "''");
        // The shared _id column is aliased as pi_id and p_id; the escaped id is then quoted, so
        // a'b is written as p.providerID = 'a''b'.
        return StrUtils.getString("SELECT pi.*,pi.", "_id", " as ", "pi_id", ", p.*, p.", "_id", " as p_id FROM ",
                "ProviderInfo", " pi INNER JOIN ", "Providers", " p on pi.", "providerID", " = p.", "providerID",
                " WHERE p.", "providerID", " = '", escapedProviderId, "'");
    }
}
