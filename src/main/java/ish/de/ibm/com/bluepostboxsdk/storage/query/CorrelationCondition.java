/*
 * Produces only a condition fragment, not a full statement, matching rows by
 * registrationCorelationID so that another query or update can use it.
 */
package ish.de.ibm.com.bluepostboxsdk.storage.query;

import android.database.DatabaseUtils;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.database2.ProviderRegistrationStatusContract;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class CorrelationCondition implements ProviderRegistrationStatusContract, SqlStatement {

    private String correlationId;

    public CorrelationCondition(String correlationId) {
        this.correlationId = correlationId;
    }
    @Override
    public String toSql() {
        // A null id becomes the quoted text 'null' through String.valueOf, not SQL NULL.
        return StrUtils.getString("registrationCorelationID", "=", DatabaseUtils.sqlEscapeString(String.valueOf(correlationId)));
    }
}
