/*
 * Builds the condition providerRowID=<id>, which CountryLinkTable uses to delete a provider's
 * country links. The long is written unquoted, so 42 gives providerRowID=42.
 */
package ish.de.ibm.com.bluepostboxsdk.db.countrylink.query;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class ProviderRowFilter implements SqlStatement{

    private long providerRowId;

    public ProviderRowFilter(long providerRowId) {
        this.providerRowId = providerRowId;
    }

    @Override
    public String toSql() {
        return StrUtils.getString("providerRowID", "=", providerRowId);
    }

}
