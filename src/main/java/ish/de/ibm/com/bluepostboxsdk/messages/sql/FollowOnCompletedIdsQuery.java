package ish.de.ibm.com.bluepostboxsdk.messages.sql;

import ish.de.ibm.com.bluepostboxsdk.database2.AdditionalInfoContract;
import ish.de.ibm.com.bluepostboxsdk.database2.MessageContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.DBUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

/**
 * Query to select the ids of the follow-on completion infos
 * of a (contextRootID, providerID) pair.
 */
public class FollowOnCompletedIdsQuery implements AdditionalInfoContract, MessageContract, SqlStatement{

    /**
     * The context ID is matched against both contextRootID and contextID.
     */
    private String providerId, contextId;

    /**
     * @param contextRootId context to match against contextRootID or contextID
     * @param providerId provider to match against providerID
     */
    public FollowOnCompletedIdsQuery(String contextRootId, String providerId) {
        this.providerId = providerId;
        this.contextId = contextRootId;
    }

    @Override
    public String toSql() {
        // Unlike FollowOnCompletedQuery, no value is checked and no join is needed. Ids are
        // returned whether the follow-on is completed or not.
        return StrUtils.getString(
                "SELECT DISTINCT ",
                "_id",
                " FROM ",
                "AdditionalInfo",
                " WHERE ",
                "key",
                " LIKE '",
                "BP_FOLLOW_ON_COMPLETED_", "%'",
                " AND (",
                "contextRootID", "=", DBUtils.sqlEscapeString(contextId), " OR ",
                "contextID", "=", DBUtils.sqlEscapeString(contextId), ")",
                " AND ",
                "providerID",
                "=", DBUtils.sqlEscapeString(providerId));
    }


}
