package ish.de.ibm.com.bluepostboxsdk.messages.sql;

import ish.de.ibm.com.bluepostboxsdk.d.columns.AttachmentColumns;
import ish.de.ibm.com.bluepostboxsdk.database2.MessageContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.model.common.definitions.MessageDefinition;
import ish.de.ibm.com.bluepostboxsdk.model.common.definitions.MessagesDefinitions;
import ish.de.ibm.com.bluepostboxsdk.utils.DBUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

/**
 * Request messages from definitions and viewselector.
 * Taking clientID into account if present. (If clientID is missing - all messages regardles of clientID are returned)
 */

public class MessageDefinitionsQuery implements MessageContract, SqlStatement {

    private MessagesDefinitions definitions;
    private String clientId;
    /**
     * Bit mask: a message matches when all of these bits are set in its viewSelector.
     */
    private int viewSelector;


    /**
     *
     * @param messagesDef Message definitions as list, used to create the where clause
     * @param clientId if not null or empty, the clientID filter is applied to the where clause as well
     * @param viewSelector view selector to filter for e.g. BPB
     */
    public MessageDefinitionsQuery(MessagesDefinitions messagesDef, String clientId, int viewSelector) {
        this.definitions = messagesDef;

        this.clientId = clientId;
        this.viewSelector = viewSelector;

    }

    /**
     *
     * @param def a single message definition
     * @return a where clause for a single message definition
     */
    private String definitionClause(MessageDefinition def) {
        // Each optional ID is followed by AND, and the two type conditions are always appended
        // last, so the clause never ends in a dangling AND. For example, with only a context ID
        // the result is (contextID = <escaped id> AND contextType = 1 AND contextRootType = 2).
        String s = null;
        StringBuilder b = new StringBuilder();
        // opening bracket
        b.append("(");

        // append message ID if present
        if (!StrUtils.isNullOrEmpty(def.getMessageID())) {
            b.append("messageID" + " = ")
                    .append(DBUtils.sqlEscapeString(def.getMessageID()))
                    .append(" AND ");
        }
        // append context ID if present
        if (!StrUtils.isNullOrEmpty(def.getContextID())) {
            b.append("contextID" + " = ")
                    .append(DBUtils.sqlEscapeString(def.getContextID()))
                    .append(" AND ");
        }
        // append context root ID if present
        if (!StrUtils.isNullOrEmpty(def.getContextRootID())) {
            b.append("contextRootID" + " = ")
                    .append(DBUtils.sqlEscapeString(def.getContextRootID()))
                    .append(" AND ");
        }
        // append context type
        b.append("contextType" + " = ")
                .append(def.getContextType())
                .append(" AND ");

        // append context root type
        b.append("contextRootType" + " = ")
                .append(def.getContextRootType());

        // closing bracket
        b.append(")");

        s = b.toString();
        return s;
    }

    /**
     *
     * @return the clause used for client filtering
     */
    private String clientClause() {
        // Empty when there is no client ID, so toSql can append it unconditionally. Otherwise it
        // starts with AND so it follows the definitions group.
        String s = "";
        if (!StrUtils.isNullOrEmpty(clientId)) {
            s = StrUtils.getString(" AND ",
                    "clientID",
                    " = ",
                    DBUtils.sqlEscapeString(clientId)
            );
        }
        return s;
    }

    /**
     *
     * @return all definitions as a single disjunction appended to the where clause
     */
    private String definitionsClause() {
        String s = null;
        StringBuilder b = new StringBuilder();

        // Definitions are joined with OR. A non-empty builder shows that a clause has already been
        // written, so the separator goes before every clause but the first.
        for (MessageDefinition def : definitions.getDefinitions()) {
            if (!StrUtils.isNullOrEmpty(b.toString())) {
                b.append(" OR ");
            }
            b.append(definitionClause(def));
        }
        // an empty disjunction matches no message
        if (b.length() == 0) {
            b.append("1 = 0");
        }

        s = b.toString();
        return s;
    }


    @Override
    public String toSql() {

        AttachmentColumns ac = new AttachmentColumns("a");

        StringBuilder sb = new StringBuilder();
        // The definitions disjunction is parenthesised so the client and view selector conditions
        // apply to every definition. LEFT JOIN keeps messages without attachments, with null
        // attachment columns, and repeats a message once per attachment.
        sb.append("SELECT m.*,")
                .append(ac.getColumnList())
                .append(" FROM (")
                .append(" SELECT * FROM ")
                .append("Message")
                .append(" WHERE (")
                .append(definitionsClause())
                .append(" ) ")
                .append(clientClause())
                .append(" AND ")
                .append("(")
                .append("viewSelector")
                .append("&")
                .append(viewSelector)
                .append(")=")
                .append(viewSelector)
                .append(") m ")
                .append(" LEFT JOIN ")
                .append("Attachment")
                .append(" as a ")
                .append(" ON ( m.")
                .append("_id")
                .append(" = a.")
                .append("messageID")
                .append(" )");

        return sb.toString();
    }
}
