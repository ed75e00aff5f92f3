/*
 * Selects every ProviderRegistrationStatus row stored for one provider, whatever its step, with no
 * ordering or limit.
 */
package ish.de.ibm.com.bluepostboxsdk.storage.query;

import android.database.DatabaseUtils;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.database2.ProviderRegistrationStatusContract;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class StatusByProviderQuery implements ProviderRegistrationStatusContract, SqlStatement {

    private String providerId;

    public StatusByProviderQuery(String providerId) {
        this.providerId = providerId;
    }
    @Override
    public String toSql() {
        // sqlEscapeString wraps the id in quotes and doubles inner quotes; a null id searches for
        // the text 'null'.
        return StrUtils.getString("SELECT * FROM ", "ProviderRegistrationStatus", " WHERE ", "providerID", "=", DatabaseUtils.sqlEscapeString(String.valueOf(providerId)));
    }
}
