/*
 * Builds a SELECT for one AdditionalInfo identity: providerID, contextType, contextID,
 * contextRootType, contextRootID and key must all match. Unlike AdditionalInfoKeyQuery it also
 * pins the context root, so rows with the same key under other roots are excluded.
 */
package ish.de.ibm.com.bluepostboxsdk.additionalinfo.queries;

import android.database.DatabaseUtils;

import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class ContextRootQuery implements SqlStatement {
    private AdditionalInfo additionalInfo;

    public ContextRootQuery(AdditionalInfo info) {
        this.additionalInfo = info;
    }

    @Override
    public String toSql() {
        // Values are read from the info each time toSql runs, not at construction, so later
        // changes to the object appear in the SQL.
        return StrUtils.getString("SELECT * FROM ", "AdditionalInfo",
                " WHERE ", "providerID", "=", DatabaseUtils.sqlEscapeString(String.valueOf(additionalInfo.getProviderID())),
                " AND ", "contextType", "=", additionalInfo.getContextType(),
                " AND ", "contextID", "=", DatabaseUtils.sqlEscapeString(String.valueOf(additionalInfo.getContextID())),
                " AND ", "contextRootType", "=", additionalInfo.getContextRootType(),
                " AND ", "contextRootID", "=", DatabaseUtils.sqlEscapeString(String.valueOf(additionalInfo.getContextRootID())),
                " AND ", "key", "=", DatabaseUtils.sqlEscapeString(String.valueOf(additionalInfo.getKey())));
    }
}
