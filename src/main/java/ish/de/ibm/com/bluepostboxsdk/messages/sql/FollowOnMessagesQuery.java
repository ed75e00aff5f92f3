/*
 * Lists messages with their follow-on completion entries. It reuses the inherited filter, order
 * and limit builders but adds no attachment join and no expression join. Messages carrying every
 * BPB bit are filtered, sorted and paged inside subquery m, so paging counts messages. Each
 * message is then left-joined to the values of AdditionalInfo rows whose key matches
 * BP_FOLLOW_ON_COMPLETED_%.
 */
package ish.de.ibm.com.bluepostboxsdk.messages.sql;

import ish.de.ibm.com.bluepostboxsdk.client.query.MessagesQueryParameters;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

/*
Messages joined with their follow-on completion info, without attachments.
 */
public class FollowOnMessagesQuery extends MessageQueryBuilder {
    public FollowOnMessagesQuery(MessagesQueryParameters parameters) {
        super(parameters);
    }

    @Override
    public String toSql() {
        String limitClause = buildLimitClause();
        String filter = buildFilterClause();
        String orderBy = buildOrderByClause();

        // Message columns are re-exported under aliases such as MsgRowID and msg_isRead so they
        // stay distinct from the joined info's _id. A message without a follow-on entry still
        // appears, with null info columns.
        return "SELECT m.*,m._ID as MsgRowID,m.isRead as msg_isRead ,m.isArchived as msg_isArchived,m.messageID as msg_messageId,"
                + "m.providerID as msgProviderId,m.receivedDate as msg_receivedDate,m.readDate as msg_readDate,"
                + "aiResult._id as colAdditionalInfoId,aiResult.encrypted as encrypted,aiResult.value as value"
                + " FROM  (SELECT msg.* FROM Message msg where (msg.viewSelector & "
                + ViewSelector.BPB.getValue() + ") = " + ViewSelector.BPB.getValue() + filter + orderBy + limitClause
                + ") m LEFT JOIN  (( SELECT ai._id,ai.contextID,ai.contextRootID,ai.providerID,ai.encrypted,aiv.value"
                + " FROM (( select * from AdditionalInfo WHERE (key like 'BP_FOLLOW_ON_COMPLETED_%') ) as ai"
                + " INNER JOIN AdditionalInfoValue aiv  ON ai._id= aiv.additionalInfoID)))"
                + " aiResult on (m.messageID = aiResult.contextRootID OR m.messageID = aiResult.contextID)"
                + " AND m.providerID = aiResult.providerID";
    }
}
