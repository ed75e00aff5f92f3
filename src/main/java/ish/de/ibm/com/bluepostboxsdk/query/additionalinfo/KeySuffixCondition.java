/*
 * Extends the context ID, type and additionalInfoIndex equality match with a LIKE test that the
 * key ends in the given integer.
 */
package ish.de.ibm.com.bluepostboxsdk.query.additionalinfo;

import ish.de.ibm.com.bluepostboxsdk.database2.AdditionalInfoContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class KeySuffixCondition extends AdditionalInfoIndexCondition implements AdditionalInfoContract, SqlStatement {
    private int keySuffix;

    public KeySuffixCondition(String contextId, int contextType, String additionalInfoIndex, int keySuffix) {
        super(contextId, contextType, additionalInfoIndex);
        this.keySuffix = keySuffix;
    }

    @Override
    public String toSql() {
        // The leading % wildcard accepts any prefix, so a suffix of 3 matches both item3 and 13;
        // being an int, the suffix needs no escaping.
        return StrUtils.getString(
                super.toSql(),
                " AND ",
                "key", " LIKE '%", keySuffix, "'");
    }
}
