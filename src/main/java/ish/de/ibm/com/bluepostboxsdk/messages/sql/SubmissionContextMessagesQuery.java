/*
 * Builds one SELECT over Message for rows whose contextType is 3 and whose contextID equals the
 * escaped contextId. It keeps only rows with every PHOTO bit of viewSelector set and sorts newest
 * sentDate first. Unlike the root queries, it does not include rows linked through contextRootID.
 */
package ish.de.ibm.com.bluepostboxsdk.messages.sql;

import ish.de.ibm.com.bluepostboxsdk.database2.MessageContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.DBUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

public class SubmissionContextMessagesQuery implements MessageContract,SqlStatement {
    private String contextId;
    public SubmissionContextMessagesQuery(String contextId){
        this.contextId = contextId;
    }
    @Override
    public String toSql() {
        return StrUtils.getString("SELECT * FROM ",
                "Message"," WHERE ","contextType","="
                ,3," AND ","contextID","=",DBUtils.sqlEscapeString(contextId)," AND ",
                "(","viewSelector","&",ViewSelector.PHOTO.getValue(),")=",ViewSelector.PHOTO.getValue()," ORDER BY ","sentDate"," DESC");
    
    }
}
