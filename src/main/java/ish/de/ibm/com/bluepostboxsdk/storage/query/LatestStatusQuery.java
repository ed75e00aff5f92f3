/*
 * Selects the most recent ProviderRegistrationStatus row for one provider in any step, where most
 * recent means highest _id.
 */
package ish.de.ibm.com.bluepostboxsdk.storage.query;

import android.database.DatabaseUtils;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.database2.ProviderRegistrationStatusContract;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class LatestStatusQuery implements ProviderRegistrationStatusContract, SqlStatement {
    private String providerId;

    public LatestStatusQuery(String providerId) {
        this.providerId = providerId;
    }

    @Override
    public String toSql() {
        // Returns an empty cursor when the provider has no row; a null providerId is compared as
        // the text 'null'.
        return StrUtils.getString(" SELECT * FROM ", "ProviderRegistrationStatus", " WHERE ", "providerID", "=", DatabaseUtils.sqlEscapeString(String.valueOf(providerId)), " ORDER BY ", "_id", " DESC LIMIT 1");
    }
}
