/*
 * Builds a WHERE fragment that selects rows of context type 2 or 5 with the given context ID,
 * whose importance differs from LOW and whose viewSelector carries every bit of
 * ViewSelector.PHOTO.
 */
package ish.de.ibm.com.bluepostboxsdk.query.additionalinfo;

import ish.de.ibm.com.bluepostboxsdk.database2.AdditionalInfoContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoImportance;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

public class ContextPhotoCondition implements AdditionalInfoContract, SqlStatement {

    private String contextId;

    public ContextPhotoCondition(String contextId) {
        this.contextId = contextId;
    }

    @Override
    public String toSql() {
        // The inner parentheses make the OR bind before the ANDs. Without them, SQL's AND
        // precedence would let any contextType=2 row match regardless of ID, importance or
        // selector.
        return StrUtils.getString(
                "((", "contextType", "=", 2, " OR ",
                "contextType", "=", 5, ") AND ",
                "contextID", "='", escapeLiteral(contextId), "')",
                " AND ",
                "importance", " != ", AdditionalInfoImportance.LOW.getValue(),
                " AND ",
                "(", "viewSelector", " & ", ViewSelector.PHOTO.getValue(), ") = ", ViewSelector.PHOTO.getValue()
        );
    }

    /**
     * Doubles single quotes in the ID; null passes through.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
