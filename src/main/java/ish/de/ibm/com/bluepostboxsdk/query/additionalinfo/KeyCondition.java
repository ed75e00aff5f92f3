/*
 * Extends the context ID and type match with an equality test on the key column.
 */
package ish.de.ibm.com.bluepostboxsdk.query.additionalinfo;

import ish.de.ibm.com.bluepostboxsdk.database2.AdditionalInfoContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class KeyCondition extends ContextIdTypeCondition implements AdditionalInfoContract, SqlStatement {

    private String key;

    public KeyCondition(String contextId, int contextType, String key) {
        super(contextId, contextType);
        this.key = key;
    }

    @Override
    public String toSql() {
        // For ("c", 1, "k'1") this yields contextID='c' AND contextType=1 AND key='k''1', with the
        // key's quote doubled.
        return StrUtils.getString(
                super.toSql(), " AND ",
                "key", "=", "'", escapeLiteral(key), "'"
        );
    }

    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
