/*
 * Builds the SQL that loads the ProviderInfo rows of one provider in one template language, each
 * joined to its Providers row on providerID.
 */
package ish.de.ibm.com.bluepostboxsdk.d.query;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.database2.ProviderInfoContract;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class ProviderTemplateQuery implements ProviderInfoContract, SqlStatement {

    private String providerId;
    private String templateLanguage;

    public ProviderTemplateQuery(String providerId, String templateLanguage) {
        this.providerId = providerId;
        this.templateLanguage = templateLanguage;
    }

    /**
     * Both filters sit on the ProviderInfo side, pi.providerID and pi.templateLanguage, and the
     * join is INNER, so a provider with no row in that language yields no rows at all rather than
     * a provider row with empty template columns.
     */
    @Override
    public String toSql() {
        // Double single quotes so the values stay inside the SQL string literals
        String escapedProviderId = providerId == null ? null : providerId.replace("'", "''");
        String escapedLanguage = templateLanguage == null ? null : templateLanguage.replace("'", "''");

        // we alias these, some are available in both tables
        return StrUtils.getString("SELECT pi.*, pi.", "_id", " as ", "pi_id", " , p.*, p.", "_id", " as p_id FROM ",
                "ProviderInfo", " pi INNER JOIN ", "Providers", " p on pi.", "providerID", " = p.", "providerID",
                " WHERE pi.", "providerID", " = '", escapedProviderId, "' AND pi.", "templateLanguage", "='",
                escapedLanguage, "'");
    }

}
