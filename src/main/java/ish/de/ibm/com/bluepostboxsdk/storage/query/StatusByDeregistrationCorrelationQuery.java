/*
 * Selects every ProviderRegistrationStatus row whose deregistrationCorrelationID equals the given
 * id; DeregistrationCorrelationCondition carries the same test without the SELECT.
 */
package ish.de.ibm.com.bluepostboxsdk.storage.query;

import android.database.DatabaseUtils;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.database2.ProviderRegistrationStatusContract;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class StatusByDeregistrationCorrelationQuery implements ProviderRegistrationStatusContract, SqlStatement {
    private String correlationId;

    public StatusByDeregistrationCorrelationQuery(String correlationId) {
        this.correlationId = correlationId;
    }
    @Override
    public String toSql() {
        // No LIMIT or ordering is applied, so duplicate ids return several rows in unspecified
        // order.
        return StrUtils.getString(" SELECT * FROM ", "ProviderRegistrationStatus", " WHERE ", "deregistrationCorrelationID", "=", DatabaseUtils.sqlEscapeString(String.valueOf(correlationId)));
    }
}
