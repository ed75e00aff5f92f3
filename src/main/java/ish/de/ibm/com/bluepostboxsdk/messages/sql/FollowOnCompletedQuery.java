/*
 * Builds a query returning distinct AdditionalInfo ids with a key starting with
 * BP_FOLLOW_ON_COMPLETED_, scoped to one context (as root or as context) and one provider, whose
 * joined AdditionalInfoValue equals the encrypted "false". It mirrors the fast-forward query with
 * a fixed key prefix and the opposite value, and it needs CryptoManager usable whenever toSql
 * runs.
 */
package ish.de.ibm.com.bluepostboxsdk.messages.sql;

import ish.de.ibm.com.bluepostboxsdk.database2.MessageContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoService;
import ish.de.ibm.com.bluepostboxsdk.utils.DBUtils;

/**
 * Query to select the follow-on additional infos of a (contextRootID, providerID) pair
 * that are not yet completed.
 */
public class FollowOnCompletedQuery implements MessageContract, SqlStatement{

    /**
     * contextId is the constructor's contextRootId and is used for both the contextRootID and
     * contextID conditions.
     */
    private String providerId, contextId;

    /**
     * @param contextRootId context to match against contextRootID or contextID
     * @param providerId provider to match against providerID
     */
    public FollowOnCompletedQuery(String contextRootId, String providerId) {
        this.providerId = providerId;
        this.contextId = contextRootId;
    }

    @Override
    public String toSql() {
        CryptoService cm = CryptoManager.getInstance();
        // The comparison value is the ciphertext of "false" as a string, so rows match only when
        // their stored value equals exactly this encryption.
        String valueFalse = cm.encryptStringWithSigningKey("false");

        String contextRootIdSql = DBUtils.sqlEscapeString(contextId);
        String contextIdSql = DBUtils.sqlEscapeString(contextId);

        StringBuilder sb = new StringBuilder();
        sb.append(" select distinct a._id as a_id from AdditionalInfo a ")
          .append(" INNER JOIN AdditionalInfoValue v ")
          .append(" ON v.additionalInfoID=a_id WHERE key like 'BP_FOLLOW_ON_COMPLETED_").append("%'");
        sb.append(" AND  (")
          .append("contextRootID = ").append(contextRootIdSql).append(" OR ")
          .append("contextID = ").append(contextIdSql).append(")");

        sb.append(" AND providerID =").append(DBUtils.sqlEscapeString(providerId));
        sb.append(" AND value='").append(valueFalse).append("'");

        return  sb.toString();

    }


}
