/*
 * Produces only a condition, not a full query: id 42 gives _id=42, with no quotes around the
 * number.
 */
package ish.de.ibm.com.bluepostboxsdk.unprocessedmessages.query;

import ish.de.ibm.com.bluepostboxsdk.database2.UnprocessedMessagesContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class IdSelection implements UnprocessedMessagesContract, SqlStatement {

    private long id;

    public IdSelection(final long id) {
        this.id = id;
    }

    @Override
    public String toSql() {
        return StrUtils.getString("_id", "=", id);
    }
}
