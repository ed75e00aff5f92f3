/*
 * Builds one SELECT over Message for a root context: the root row itself (contextType 3 with the
 * given contextID) and every row linked through contextRootID with contextRootType 3. The same
 * escaped ID is used on both sides of the OR.
 */
package ish.de.ibm.com.bluepostboxsdk.messages.sql;

import ish.de.ibm.com.bluepostboxsdk.database2.MessageContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.DBUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

public class ContextRootMessagesQuery implements MessageContract,SqlStatement{

    private String contextId;
    public ContextRootMessagesQuery(String contextId){
        this.contextId = contextId;
    }

    @Override
    public String toSql() {
        Integer jobType = 3;
        // Only rows with all PHOTO bits of viewSelector set are kept, ordered newest sentDate
        // first.
        return StrUtils.getString("SELECT * FROM ",
                "Message"," WHERE ((",
                "contextType","=",jobType
                ," AND ","contextID","=",DBUtils.sqlEscapeString(contextId),") OR (","contextRootID"
                ,"=",DBUtils.sqlEscapeString(contextId)," AND ","contextRootType","=",jobType,")) AND "
                ,"(","viewSelector","&",ViewSelector.PHOTO.getValue(),")=",ViewSelector.PHOTO.getValue()," ORDER BY ","sentDate"," DESC");
    }
}
