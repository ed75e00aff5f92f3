/*
 * Narrows the ContextIdsQuery condition to rows whose key is in a given list. The result is a
 * WHERE fragment, not a full statement, because the parent's toSql produces only conditions.
 */
package ish.de.ibm.com.bluepostboxsdk.additionalinfo.queries;

import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

import java.util.List;

public class ContextIdsKeyQuery extends ContextIdsQuery {
    private final List<String> keys;

    public ContextIdsKeyQuery(String contextRootId, int contextRootType, List<String> contextIds, int contextType, ViewSelector viewSelector, List<String> keys) {
        super(contextRootId, contextRootType, contextIds, contextType, viewSelector);
        this.keys = keys;
    }

    @Override
    public String toSql() {
        super.toSql();
        // The key list is appended after the parent condition with AND, so a row must pass both.
        return StrUtils.getString(
                super.toSql(),
                " AND ", "key", " IN(", StrUtils.getQuotedCSVFromValues(keys), ")");
    }
}
