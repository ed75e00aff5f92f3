/*
 * Produces a bare condition on provider id alone. RsaKeyDao appends "AND correlationId IS NULL" to
 * it when updating a key that has no alias.
 */
package ish.de.ibm.com.bluepostboxsdk.data.rsakey.query.where;

import ish.de.ibm.com.bluepostboxsdk.database2.AppRsaKeysContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class ProviderWhere implements AppRsaKeysContract, SqlStatement {

    private String providerId;

    public ProviderWhere(String providerId) {
        this.providerId = providerId;
    }

    @Override
    public String toSql() {
        // For provider "p" this yields providerId='p', with quotes in the value doubled.
        return StrUtils.getString("providerId", "=", "'", escape(providerId), "'");
    }

    // Doubles single quotes so the value cannot end the SQL string literal
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
