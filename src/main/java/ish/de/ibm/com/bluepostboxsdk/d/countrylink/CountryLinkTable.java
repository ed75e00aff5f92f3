/*
 * Gives the provider-to-country link table one shared access object, which maps rows through
 * CountryLinkDao and can delete every link for one provider row.
 */
package ish.de.ibm.com.bluepostboxsdk.d.countrylink;

import ish.de.ibm.com.bluepostboxsdk.db.countrylink.query.ProviderRowFilter;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.GenericDao;
import ish.de.ibm.com.bluepostboxsdk.model.ProviderAndCountry;

public class CountryLinkTable extends GenericDao<ProviderAndCountry> {

    private CountryLinkTable() {
        super(new CountryLinkDao());
    }

    public static CountryLinkTable getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public int deleteForProvider(long providerRowId) {
            // The row ID is wrapped in a ProviderRowFilter, giving the condition providerRowID=7
            // for 7, and deleteWhere's result is returned.
            return deleteWhere(new ProviderRowFilter(providerRowId));
    }

    @Override
    protected String getTableName() {
        return "ProviderAndCountry";
    }

    /**
     * The holder class is initialised on the first getInstance call, which creates the single
     * instance lazily.
     */
    private static class InstanceHolder {
        private static final CountryLinkTable INSTANCE = new CountryLinkTable();
    }

}
