/*
 * Produces a bare WHERE condition, with no SELECT. It matches AdditionalInfo rows of one
 * contextType whose contextID is in a list and that sit under a single context root and carry
 * every bit of the given view selector. ContextIdsKeyQuery appends a key filter to it.
 */
package ish.de.ibm.com.bluepostboxsdk.additionalinfo.queries;

import android.database.DatabaseUtils;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

import java.util.List;

public class ContextIdsQuery implements SqlStatement {

    private final String contextRootId;
    private final int contextRootType;
    private final List<String> contextIds;
    private final int contextType;
    private final ViewSelector viewSelector;

    public ContextIdsQuery(String contextRootId, int contextRootType, List<String> contactIds, int contextType, ViewSelector viewSelector) {

        this.contextRootId = contextRootId;
        this.contextRootType = contextRootType;
        this.contextIds = contactIds;
        this.contextType = contextType;
        this.viewSelector = viewSelector;
    }


    @Override
    public String toSql() {
        // The test (viewSelector & v) = v needs all bits of v set. With v of 4, a stored 6 matches
        // (6 & 4 = 4) but 3 does not (3 & 4 = 0). viewSelector must not be null, since getValue()
        // is called on it.
        return StrUtils.getString(
                "contextType", "=", contextType,
                " AND ", "contextID", " IN(", StrUtils.getQuotedCSVFromValues(contextIds), ")",
                " AND ", "contextRootType", "=", contextRootType,
                " AND ", "contextRootID", "=", DatabaseUtils.sqlEscapeString(String.valueOf(contextRootId)),
                " AND (", "viewSelector", " & ", viewSelector.getValue(), ") = ", viewSelector.getValue()
        );
    }
}
