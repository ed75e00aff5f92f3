/*
 * Builds a SELECT over Message for photo messages tied to one context id, newest sentDate first.
 * The id may be the message's own context or its context root, in each case with type 2 or 5.
 */
package ish.de.ibm.com.bluepostboxsdk.messages.sql;

import ish.de.ibm.com.bluepostboxsdk.database2.MessageContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

public class ContextMessagesQuery implements MessageContract, SqlStatement{
    private String contextId;

    public ContextMessagesQuery(final String contextId) {
        this.contextId = contextId;
    }

    @Override
    public String toSql() {
        // Doubling single quotes keeps an id like a'b as one literal, a''b; a null id becomes the
        // text null, giving contextID ='null'.
        String escapedContextId = SqlLiterals.escape(contextId);
        // @formatter:off
        String query = "SELECT * FROM " + "Message" + " WHERE ((("
                // context and context root type can either be 2 or 5
                + "contextType" + " = " + 2 + " OR "
                + "contextType" + " = " + 5 + ")" + " AND "
                + "contextID" + " ='" + escapedContextId + "' )" + " OR (("
                + "contextRootType" + " = " + 2 + " OR "
                + "contextRootType" + " = " + 5 + ")" + " AND "
                + "contextRootID" + " ='" + escapedContextId + "'))" + " AND "
                // We only want messages which contain photos
                + "(" + "viewSelector" + " & " + ViewSelector.PHOTO.getValue() + ") = "
                + ViewSelector.PHOTO.getValue()
                + " ORDER BY " + "sentDate" + " DESC";
        // @formatter:on
        return query;
    }
}
