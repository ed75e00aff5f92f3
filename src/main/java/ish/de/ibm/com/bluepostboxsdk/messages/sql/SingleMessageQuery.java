/*
 * Passes its five filter values unchanged to the parent and appends LIMIT 1 to the parent's SQL.
 */
package ish.de.ibm.com.bluepostboxsdk.messages.sql;

import ish.de.ibm.com.bluepostboxsdk.database2.MessageContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

/**
 * Uses the filter built by ContextMessagesBySelectorQuery and returns at most one row.
 */
public class SingleMessageQuery extends ContextMessagesBySelectorQuery implements MessageContract,
        SqlStatement {

    public SingleMessageQuery(int contextType, String contextId, int contextRootType,
            String contextRootID, ViewSelector viewSelector) {
        super(contextType, contextId, contextRootType, contextRootID,
                viewSelector);
    }

    @Override
    public String toSql() {
        // The parent's SQL is reused as is, so the row kept is whichever comes first under the
        // parent's ordering, and any change to the parent's query changes this one too.
        return super.toSql() + " LIMIT 1";
    }
}
