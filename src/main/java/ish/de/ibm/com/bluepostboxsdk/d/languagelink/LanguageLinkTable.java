/*
 * Gives the provider-to-language link table one shared access object, which maps rows through
 * LanguageLinkDao and can delete every link for one provider row.
 */
package ish.de.ibm.com.bluepostboxsdk.d.languagelink;

import ish.de.ibm.com.bluepostboxsdk.db.languagelink.query.ProviderRowFilter;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.GenericDao;
import ish.de.ibm.com.bluepostboxsdk.model.ProviderAndLanguage;

public class LanguageLinkTable extends GenericDao<ProviderAndLanguage> {

    private LanguageLinkTable() {
        super(new LanguageLinkDao());
    }

    public static LanguageLinkTable getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public int deleteForProvider(int providerRowId) {
        // The int row ID is wrapped in a ProviderRowFilter, giving the condition providerRowID=7
        // for 7, and deleteWhere's result is returned.
        return deleteWhere(new ProviderRowFilter(providerRowId));
    }

    @Override
    protected String getTableName() {
        return "ProviderAndLanguage";
    }

    /**
     * The holder class is initialised on the first getInstance call, which creates the single
     * instance lazily.
     */
    private static class InstanceHolder {
        private static final LanguageLinkTable INSTANCE = new LanguageLinkTable();
    }

}
