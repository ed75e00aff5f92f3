/*
 * Builds the SQL that loads one ProviderInfo row, chosen by its _id, joined to its Providers row
 * on providerID.
 */
package ish.de.ibm.com.bluepostboxsdk.d.query;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.database2.ProviderInfoContract;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class ProviderInfoByIdQuery implements ProviderInfoContract, SqlStatement {

    private long providerInfoId;

    public ProviderInfoByIdQuery(long providerInfoId) {
        this.providerInfoId = providerInfoId;
    }

    @Override
    public String toSql() {
        // Both tables have _id, so each is also selected under its own alias, pi_id and p_id; the
        // long id goes in unquoted.
        return StrUtils.getString("SELECT pi.*, pi.", "_id", " as ", "pi_id", ", p.*,  p. ", "_id", " as p_id FROM ",
                "ProviderInfo", " pi INNER JOIN ", "Providers", " p on pi.", "providerID", " = p.", "providerID",
                " WHERE pi.", "_id", " = ", providerInfoId);
    }
}
