/*
 * Builds one SELECT over Message for a context and its root. It keeps rows with contextType 5
 * whose contextID and contextRootID equal the two escaped IDs and whose contextRootType is 3. It
 * also keeps the root row itself, which has contextType 3 and contextID equal to contextRootId.
 */
package ish.de.ibm.com.bluepostboxsdk.messages.sql;

import ish.de.ibm.com.bluepostboxsdk.database2.MessageContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.DBUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

public class ContextAndRootMessagesQuery implements MessageContract,SqlStatement{
    private String contextId;
    private String contextRootId;
    public ContextAndRootMessagesQuery(String contextId,String contextRootId){
        this.contextId = contextId;
        this.contextRootId = contextRootId;
    }

    @Override
    public String toSql() {
        Integer jobType = 3;
        // The bitwise test keeps only rows with every PHOTO bit of viewSelector set, and the
        // newest sentDate comes first.
        return StrUtils.getString("SELECT * FROM ",
                "Message"," WHERE ((","contextType"," = ",5," AND "
                ,"contextID"," =",DBUtils.sqlEscapeString(contextId)," AND ","contextRootID","=",DBUtils.sqlEscapeString(contextRootId)," AND ","contextRootType","=",jobType
                ,") OR (","contextType","=",jobType," AND ","contextID",
                "=",DBUtils.sqlEscapeString(contextRootId),"))"," AND ", "(","viewSelector",
                " & ", ViewSelector.PHOTO.getValue(),
                ") = ", ViewSelector.PHOTO.getValue()," ORDER BY ","sentDate"," DESC");
    }
}
