/*
 * Selects ProviderRegistrationStatus rows that match both a provider id and a client id, each
 * escaped with sqlEscapeString and joined with AND.
 */
package ish.de.ibm.com.bluepostboxsdk.storage.query;

import android.database.DatabaseUtils;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.database2.ProviderRegistrationStatusContract;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class StatusByProviderAndClientQuery implements ProviderRegistrationStatusContract, SqlStatement {

    private String providerId;
    private String clientId;

    public StatusByProviderAndClientQuery(String providerId, String clientId) {
        this.providerId = providerId;
        this.clientId = clientId;
    }

    @Override
    public String toSql() {
        // String.valueOf turns a null providerId or clientId into the quoted text 'null', so a
        // null argument searches for that literal instead of failing.
        return StrUtils.getString(" SELECT * FROM ", "ProviderRegistrationStatus", " WHERE ", "providerID", "=", DatabaseUtils.sqlEscapeString(String.valueOf(providerId)), " AND ", "clientId", "=", DatabaseUtils.sqlEscapeString(String.valueOf(clientId)));
    }
}
