/*
 * Produces only the condition part, without SELECT, matching provider id and correlation id.
 * RsaKeyDao passes it to updateEntityWhere and deleteWhere to select a single key row.
 */
package ish.de.ibm.com.bluepostboxsdk.data.rsakey.query.where;

import ish.de.ibm.com.bluepostboxsdk.database2.AppRsaKeysContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class ProviderAndCorrelationWhere implements AppRsaKeysContract, SqlStatement {

    private String providerId;
    private String correlationId;

    public ProviderAndCorrelationWhere(String providerId, String correlationId) {
        this.providerId = providerId;
        this.correlationId = correlationId;
    }

    @Override
    public String toSql() {

        // For provider "p" and correlation "k" this yields providerId='p' AND correlationId='k'.
        String selection = StrUtils.getString("providerId", "='", escape(providerId), "'", " AND ", "correlationId", "='", escape(correlationId), "'");
        return selection;

    }

    // Doubles single quotes so the value cannot end the SQL string literal
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
