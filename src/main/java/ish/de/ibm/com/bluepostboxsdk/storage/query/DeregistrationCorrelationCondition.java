/*
 * Produces a bare condition, with no SELECT or WHERE keyword, that matches rows by
 * deregistrationCorrelationID, for use where a caller supplies the rest of the statement.
 */
package ish.de.ibm.com.bluepostboxsdk.storage.query;

import android.database.DatabaseUtils;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.database2.ProviderRegistrationStatusContract;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class DeregistrationCorrelationCondition implements ProviderRegistrationStatusContract, SqlStatement {

    private String correlationId;

    public DeregistrationCorrelationCondition(String correlationId) {
        this.correlationId = correlationId;

    }
    @Override
    public String toSql() {
        // sqlEscapeString quotes the id and doubles embedded quotes; a null id is matched as the
        // text 'null'.
        return StrUtils.getString("deregistrationCorrelationID", "=", DatabaseUtils.sqlEscapeString(String.valueOf(correlationId)));
    }
}
