/*
 * Gives one shared access point to the SupportedCountry table and links providers to countries.
 * linkProvider looks up each country name, inserts the country when it is absent, and writes a
 * provider-country row through CountryLinkTable. The provider's id must already be set, because
 * each link copies provider.getId().
 */
package ish.de.ibm.com.bluepostboxsdk.supportedcountry;

import ish.de.ibm.com.bluepostboxsdk.d.countrylink.CountryLinkTable;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.GenericDao;
import ish.de.ibm.com.bluepostboxsdk.supportedcountry.query.SupportedCountryByNameQuery;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;
import ish.de.ibm.com.bluepostboxsdk.model.ProviderAndCountry;
import ish.de.ibm.com.bluepostboxsdk.model.SupportedCountry;

public class SupportedCountryDao extends GenericDao<SupportedCountry> {

    private SupportedCountryDao() {
        super(new SupportedCountryMapper());
    }

    public static SupportedCountryDao getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public SupportedCountry findByName(String name) {
        return queryFirst(new SupportedCountryByNameQuery(name));
    }

    /**
     * Stores each country supported by the provider, if not yet known, and links it to the provider.
     */
    public void linkProvider(Provider provider) {
        // A link is inserted whether the country was found or newly stored, and no existing link
        // is checked for here. Calling this twice for one provider therefore asks CountryLinkTable
        // to insert each pair again.
        for (String countryName : provider.getSupportedCountries()) {

            SupportedCountry sc = SupportedCountryDao.getInstance().findByName(countryName);

            int countryId;
            if (sc != null) {
                countryId = sc.getId();
            } else {
                sc = new SupportedCountry();
                sc.setCountryName(countryName);

                // The long returned by insert is narrowed to int.
                countryId = (int) SupportedCountryDao.getInstance().insert(sc);
            }

            // A non-positive id, such as -1, skips the link for that country only, and the loop
            // goes on with the next name.
            if (countryId > 0) {
                ProviderAndCountry pac = new ProviderAndCountry();

                pac.setProviderRowID(provider.getId());
                pac.setCountryRowID(countryId);

                CountryLinkTable.getInstance().insert(pac);
            }
        }
    }

    @Override
    protected String getTableName() {
        return "SupportedCountry";
    }

    private static class InstanceHolder {
        private static final SupportedCountryDao INSTANCE = new SupportedCountryDao();
    }
}
