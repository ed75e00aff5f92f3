/*
 * Builds a SELECT on the DataToSync table by one of two keys: provider, message and client ids, or
 * node id and node type. Each constructor fills only the fields of its own key.
 */
package ish.de.ibm.com.bluepostboxsdk.sync.query;

import ish.de.ibm.com.bluepostboxsdk.database2.DataToSyncContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public final class DataToSyncQuery implements DataToSyncContract, SqlStatement {

    private String nodeId;
    private int nodeTypeValue;
    private String providerId;
    private String messageId;
    private String clientId;

    public DataToSyncQuery(String nodeId, int nodeTypeValue) {
        this.nodeId = nodeId;
        this.nodeTypeValue = nodeTypeValue;
    }

    public DataToSyncQuery(String providerId, String messageId, String clientId) {
        this.providerId = providerId;
        this.messageId = messageId;
        this.clientId = clientId;
    }

    @Override
    public String toSql() {
        String query;
        // A non-empty messageId picks the three-id branch. Otherwise the node branch runs; this
        // also happens for the three-id constructor when messageId is null or empty, where nodeId
        // is null and nodeTypeValue is 0.
        if (!StrUtils.isNullOrEmpty(messageId)) {
            query = StrUtils.getString("SELECT * FROM ", "DataToSync", " WHERE ",
                    "providerID", "='", escape(providerId), "'", " AND ",
                    "messageID", "='", escape(messageId), "'", " AND ",
                    "clientID", "='", escape(clientId), "'");
        } else {
            // The int node type is quoted like the strings, e.g. 3 gives nodeType='3'.
            query = StrUtils.getString("SELECT * FROM ", "DataToSync", " WHERE ",
                    "nodeType", "='", nodeTypeValue, "'", " AND ",
                    "nodeID", "='", escape(nodeId), "'");
        }
        return query;
    }

    // doubles single quotes so the value stays inside its SQL string literal
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
