/*
 * Builds a full SELECT of AdditionalInfo rows that match one info's providerID, contextType,
 * contextID and key. The context root is not compared, so rows under several roots can match.
 */
package ish.de.ibm.com.bluepostboxsdk.additionalinfo.queries;

import android.database.DatabaseUtils;

import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class AdditionalInfoKeyQuery implements SqlStatement {
    private final AdditionalInfo additionalInfo;

    public AdditionalInfoKeyQuery(AdditionalInfo additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    @Override
    public String toSql() {
        // sqlEscapeString quotes each string and doubles inner quotes, so O'Neil becomes
        // 'O''Neil'. A null id becomes the text 'null' through String.valueOf, not SQL NULL.
        // contextType is an int and is written unquoted.
        return StrUtils.getString(
                "SELECT * FROM ", "AdditionalInfo",
                " WHERE ", "providerID", "=", DatabaseUtils.sqlEscapeString(String.valueOf(additionalInfo.getProviderID())),
                " AND ", "contextType", "=", additionalInfo.getContextType(),
                " AND ", "contextID", "=", DatabaseUtils.sqlEscapeString(String.valueOf(additionalInfo.getContextID())),
                " AND ", "key", "=", DatabaseUtils.sqlEscapeString(String.valueOf(additionalInfo.getKey())));
    }
}
