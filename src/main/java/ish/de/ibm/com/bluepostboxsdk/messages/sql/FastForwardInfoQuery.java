/*
 * Builds a query returning distinct AdditionalInfo ids that meet four conditions: the key starts
 * with the configured fast-forward prefix, the row belongs to the given context (as root or as
 * context), it belongs to the given provider, and its joined AdditionalInfoValue holds the
 * encrypted form of "true". toSql encrypts the comparison value and reads the prefix on every
 * call, so CryptoManager and BpbConfig must be usable whenever it runs.
 */
package ish.de.ibm.com.bluepostboxsdk.messages.sql;

import ish.de.ibm.com.bluepostboxsdk.BpbConfig;
import ish.de.ibm.com.bluepostboxsdk.database2.MessageContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoService;
import ish.de.ibm.com.bluepostboxsdk.utils.DBUtils;

/**
 * Query to select the fast forward additional infos of a (contextRootID, providerID) pair
 * whose value is true.
 */
public class FastForwardInfoQuery implements MessageContract, SqlStatement{

    /**
     * contextId holds the constructor's contextRootId and is matched against both contextRootID
     * and contextID.
     */
    private String providerId, contextId;

    /**
     * @param contextRootId context to match against contextRootID or contextID
     * @param providerId provider to match against providerID
     */
    public FastForwardInfoQuery(String contextRootId, String providerId) {
        this.providerId = providerId;
        this.contextId = contextRootId;
    }

    @Override
    public String toSql() {
        CryptoService cm = CryptoManager.getInstance();
        // Stored values are compared as ciphertext strings, so a row matches only when its value
        // equals exactly this encryption of "true".
        String valueTrue = cm.encryptStringWithSigningKey("true");
        // With a prefix P the condition becomes key like 'P%', a prefix match on the key.
        String fastForwardPrefix = BpbConfig.getFastForwardKeyRecognitionKey();

        String contextRootIdSql = DBUtils.sqlEscapeString(contextId);
        // Both escaped values come from the same field, so contextRootID and contextID are
        // compared to the same id.
        String contextIdSql = DBUtils.sqlEscapeString(contextId);

        StringBuilder sb = new StringBuilder();
        sb.append(" select distinct a._id as a_id from AdditionalInfo a ")
          .append(" INNER JOIN AdditionalInfoValue v ")
          .append(" ON v.additionalInfoID=a_id WHERE key like '").append(fastForwardPrefix).append("%'");
        sb.append(" AND  (")
          .append("contextRootID = ").append(contextRootIdSql).append(" OR ")
          .append("contextID = ").append(contextIdSql).append(")");

        sb.append(" AND providerID =").append(DBUtils.sqlEscapeString(providerId));
        sb.append(" AND value='").append(valueTrue).append("'");

        return  sb.toString();
    }


}
