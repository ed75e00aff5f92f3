package ish.de.ibm.com.bluepostboxsdk.messages.sql;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;
import ish.de.ibm.com.bluepostboxsdk.utils.DBUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

public class ContextRootMessagesWithoutSubjectQuery implements SqlStatement{

    private String contextId;
    public ContextRootMessagesWithoutSubjectQuery(String contextId){
        this.contextId = contextId;
    }


    /**
     * Returns the context message and its root-linked children, except children whose subject
     * equals the encrypted "N/A". That exclusion only works if encryptStringWithSigningKey returns
     * the stored ciphertext for "N/A". Children with a NULL subject are excluded too, because !=
     * with NULL is never true. There is no ORDER BY, so row order is unspecified.
     */
    @Override
    public String toSql() {
        String naString = CryptoManager.getInstance().encryptStringWithSigningKey("N/A");
        Integer jobType = 3;
        return StrUtils.getString("SELECT * FROM ",
                "Message"," WHERE ((",
                "contextType","=",jobType
                ," AND ","contextID","=",DBUtils.sqlEscapeString(contextId),") OR (","contextRootID"
                ,"=",DBUtils.sqlEscapeString(contextId)," AND ","contextRootType","=",jobType," AND ","subject","!=","'",naString,"'"," )) AND ",
                " (","viewSelector"," & ",
                ViewSelector.PHOTO.getValue(),") = ",ViewSelector.PHOTO.getValue());
    
    }

}
