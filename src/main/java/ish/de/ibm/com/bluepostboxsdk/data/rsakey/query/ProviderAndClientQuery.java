/*
 * Builds a SELECT of all columns from AppRSAKeys for rows that match both a provider id and a
 * client id. RsaKeyDao.find uses it whenever a client id is given.
 */
package ish.de.ibm.com.bluepostboxsdk.data.rsakey.query;

import ish.de.ibm.com.bluepostboxsdk.database2.AppRsaKeysContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class ProviderAndClientQuery implements AppRsaKeysContract, SqlStatement {

    private String providerId;
    private String clientId;

    public ProviderAndClientQuery(String providerId, String clientId) {
        this.providerId = providerId;
        this.clientId = clientId;
    }

    @Override
    public String toSql() {

        // Values are escaped and placed inside single quotes, e.g. provider "p'1" and client "c"
        // give providerId='p''1' AND clientId='c'.
        String sql = StrUtils.getString("SELECT * FROM ", "AppRSAKeys", " WHERE ", "providerId", "='", escape(providerId), "'", " AND ",
                "clientId", "='", escape(clientId), "'");
        return sql;
    }

    // Doubles single quotes so the value cannot end the SQL string literal
    private static String escape(String value) {
        // For example, O'Brien becomes O''Brien, which SQL reads back as the original text.
        return value == null ? null : value.replace("'", "''");
    }
}
