/*
 * Builds a SELECT of all columns from AppRSAKeys for rows with a given provider id. RsaKeyDao.find
 * falls back to it when neither client nor correlation id is given.
 */
package ish.de.ibm.com.bluepostboxsdk.data.rsakey.query;

import ish.de.ibm.com.bluepostboxsdk.database2.AppRsaKeysContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class ProviderQuery implements AppRsaKeysContract, SqlStatement {

    private String providerId;


    public ProviderQuery(String providerId) {
        this.providerId = providerId;
    }

    @Override
    public String toSql() {
        // Any number of rows can match; RsaKeyDao.find keeps only the first through queryFirst.
        String sql = StrUtils.getString("SELECT * FROM ", "AppRSAKeys", " WHERE ", "providerId", "='", escape(providerId), "'");

        return sql;
    }

    // Doubles single quotes so the value cannot end the SQL string literal
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
