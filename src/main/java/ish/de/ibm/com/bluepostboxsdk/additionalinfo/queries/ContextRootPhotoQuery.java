/*
 * Builds a SELECT of the AdditionalInfo rows for one context id under one context root.
 * contextType is fixed to 1 and contextRootType to 3. Only rows whose viewSelector has all bits of
 * ViewSelector.PHOTO set are kept.
 */
package ish.de.ibm.com.bluepostboxsdk.additionalinfo.queries;

import android.database.DatabaseUtils;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

public class ContextRootPhotoQuery implements SqlStatement {

    private final String contextId;
    private final String contextRootId;

    /**
     * The first argument is stored as contextId and the second as contextRootId.
     */
    public ContextRootPhotoQuery(String contactId, String contactRowId) {
        this.contextId = contactId;
        this.contextRootId = contactRowId;

    }

    @Override
    public String toSql() {
        return StrUtils.getString(" SELECT * FROM ", "AdditionalInfo",
                " WHERE ",
                "contextID", "=", DatabaseUtils.sqlEscapeString(String.valueOf(contextId)), " AND ",
                "contextType", "=", 1, " AND ",
                "contextRootID", " =", DatabaseUtils.sqlEscapeString(String.valueOf(contextRootId)), " AND ",
                "contextRootType", "=", 3, " AND (",
                "viewSelector", " & ", ViewSelector.PHOTO.getValue(), ") = ",
                ViewSelector.PHOTO.getValue());
    }
}
