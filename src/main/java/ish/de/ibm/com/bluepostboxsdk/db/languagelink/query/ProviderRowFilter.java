/*
 * Builds the condition providerRowID=<id>, which LanguageLinkTable uses to delete a provider's
 * language links. The int is written unquoted, so 42 gives providerRowID=42.
 */
package ish.de.ibm.com.bluepostboxsdk.db.languagelink.query;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class ProviderRowFilter implements SqlStatement{

    private int providerRowId;

    public ProviderRowFilter(int providerRowId) {
        this.providerRowId = providerRowId;
    }

    @Override
    public String toSql() {
        return StrUtils.getString("providerRowID", "=", providerRowId);
    }

}
