/*
 * Extends the context ID and type match with a test that additionalInfoIndex is greater than a
 * threshold, which is emitted as a quoted, quote-escaped SQL string literal.
 */
package ish.de.ibm.com.bluepostboxsdk.query.additionalinfo;

import ish.de.ibm.com.bluepostboxsdk.database2.AdditionalInfoContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class AdditionalInfoIndexAboveCondition extends ContextIdTypeCondition implements AdditionalInfoContract, SqlStatement {
    private String indexThreshold;

    public AdditionalInfoIndexAboveCondition(String contextId, int contextType, String indexThreshold) {
        super(contextId, contextType);
        this.indexThreshold = indexThreshold;
    }

    @Override
    public String toSql() {
        // The parent fragment comes first, giving contextID='…' AND contextType=n AND
        // additionalInfoIndex>'t'; a null threshold skips the quoting and is passed to
        // StrUtils.getString as null.
        return StrUtils.getString(
                super.toSql(), " AND ",
                "additionalInfoIndex", ">",
                indexThreshold == null ? null : "'" + indexThreshold.replace("'", "''") + "'"
        );
    }
}
