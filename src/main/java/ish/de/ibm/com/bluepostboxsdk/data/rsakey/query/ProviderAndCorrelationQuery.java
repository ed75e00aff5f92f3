/*
 * Builds a SELECT of all columns from AppRSAKeys for rows that match both a provider id and a
 * correlation id. RsaKeyDao.find uses it when no client id is given but a correlation id is.
 */
package ish.de.ibm.com.bluepostboxsdk.data.rsakey.query;

import ish.de.ibm.com.bluepostboxsdk.database2.AppRsaKeysContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class ProviderAndCorrelationQuery implements AppRsaKeysContract, SqlStatement {


    private String providerId;
    private String correlationId;

    public ProviderAndCorrelationQuery(String providerId, String correlationId) {
        this.providerId = providerId;
        this.correlationId = correlationId;
    }

    @Override
    public String toSql() {

        // Both values are escaped and quoted. The statement has no clause on clientId, so rows
        // with any client id match.
        String sql = StrUtils.getString("SELECT * FROM ", "AppRSAKeys", " WHERE ", "providerId", "='", escape(providerId), "'", " AND ",
                "correlationId", "='", escape(correlationId), "'");
        return sql;

    }

    // Doubles single quotes so the value cannot end the SQL string literal
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
