/*
 * Builds only a condition, not a full statement: it names no table, so providerID and
 * templateLanguage resolve against whatever statement it is used in.
 */
package ish.de.ibm.com.bluepostboxsdk.d.query;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.database2.ProviderInfoContract;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class ProviderTemplateCondition implements ProviderInfoContract, SqlStatement {
    private String providerId;
    private String templateLanguage;

    public ProviderTemplateCondition(String providerId, String templateLanguage) {
        this.providerId = providerId;
        this.templateLanguage = templateLanguage;
    }

    @Override
    public String toSql() {
        // Double single quotes so the values stay inside the SQL string literals
        String escapedProviderId = providerId == null ? null : providerId.replace("'", "''");
        String escapedLanguage = templateLanguage == null ? null : templateLanguage.replace("'", "''");
        // Both tests are joined by AND, so a row must match both; for p1 and de the pieces read
        // providerID = 'p1' AND templateLanguage='de'.
        return StrUtils.getString("providerID", " = '", escapedProviderId, "' AND ", "templateLanguage", "='",
                escapedLanguage, "'");
    }
}
