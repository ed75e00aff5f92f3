/*
 * Produces only the condition part, without SELECT, matching provider id and client id.
 * RsaKeyDao.deleteKey passes it to deleteWhere when a client id is given.
 */
package ish.de.ibm.com.bluepostboxsdk.data.rsakey.query.where;

import ish.de.ibm.com.bluepostboxsdk.database2.AppRsaKeysContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class ProviderAndClientWhere implements AppRsaKeysContract, SqlStatement {

    private String providerId;
    private String clientId;

    public ProviderAndClientWhere(String providerId, String clientId) {
        this.providerId = providerId;
        this.clientId = clientId;
    }

    @Override
    public String toSql() {

        // For provider "p" and client "c" this yields providerId='p' AND clientId='c'.
        String selection = StrUtils.getString("providerId", "='", escape(providerId), "'", " AND ", "clientId", "='", escape(clientId), "'");
        return selection;
    }

    // Doubles single quotes so the value cannot end the SQL string literal
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
