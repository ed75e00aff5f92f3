/*
 * Extends the context ID and type match with the encrypted flag and a mask test that requires all
 * bits of ViewSelector.BPB.
 */
package ish.de.ibm.com.bluepostboxsdk.query.additionalinfo;

import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

public class EncryptedCondition extends ContextIdTypeCondition {
    private boolean encrypted;

    public EncryptedCondition(String contextId, int contextType, boolean encrypted) {
        super(contextId, contextType);
        this.encrypted = encrypted;
    }

    @Override
    public String toSql() {
        // The boolean is written as the integer 1 or 0 in the SQL text; this local shadows the
        // field of the same name.
        int encrypted = this.encrypted ? 1 : 0;

        return StrUtils.getString(
                super.toSql(), " AND ",
                "encrypted", "=", encrypted,
                " AND ",
                "(", "viewSelector", " & ", ViewSelector.BPB.getValue(), ") = ", ViewSelector.BPB.getValue()
        );
    }
}
