/*
 * Extends the context ID and type match with an equality test on additionalInfoIndex, written as a
 * quoted, quote-escaped string literal.
 */
package ish.de.ibm.com.bluepostboxsdk.query.additionalinfo;

import ish.de.ibm.com.bluepostboxsdk.database2.AdditionalInfoContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class AdditionalInfoIndexCondition extends ContextIdTypeCondition implements AdditionalInfoContract, SqlStatement {
    private String additionalInfoIndex;

    public AdditionalInfoIndexCondition(String contextId, int contextType, String additionalInfoIndex) {
        super(contextId, contextType);
        this.additionalInfoIndex = additionalInfoIndex;
    }

    @Override
    public String toSql() {
        // For contextId "a", type 3 and index "7" this yields contextID='a' AND contextType=3 AND
        // additionalInfoIndex = '7'; a null index skips the quoting.
        return StrUtils.getString(
                super.toSql(), " AND ",
                "additionalInfoIndex", " = ",
                additionalInfoIndex == null ? null : "'" + additionalInfoIndex.replace("'", "''") + "'"
        );
    }
}
