/*
 * Selects every ProviderRegistrationStatus row whose registrationCorelationID equals the given id,
 * as a full statement; CorrelationCondition holds the same test as a bare fragment.
 */
package ish.de.ibm.com.bluepostboxsdk.storage.query;

import android.database.DatabaseUtils;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.database2.ProviderRegistrationStatusContract;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class StatusByCorrelationIdQuery implements ProviderRegistrationStatusContract, SqlStatement {
    private String correlationId;

    public StatusByCorrelationIdQuery(String correlationId) {
        this.correlationId = correlationId;
    }
    @Override
    public String toSql() {
        // No LIMIT is applied, so duplicate correlation ids yield several rows, and the caller
        // must handle them.
        return StrUtils.getString(" SELECT * FROM ", "ProviderRegistrationStatus", " WHERE ", "registrationCorelationID", "=", DatabaseUtils.sqlEscapeString(String.valueOf(correlationId)));
    }
}
