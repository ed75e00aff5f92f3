/*
 * Loads providers with their supported countries and languages from joined query results, and
 * saves providers together with those link rows. Each find method turns a ProviderQueries SQL
 * string into rows through queryProvider or queryProviders, which fold several joined rows per
 * provider into one Provider and keep each country name and language code once. saveProvider looks
 * the provider up first to choose between insertProvider and updateProviderRelations. Both of
 * those wrap the provider row and its link rows between one beginTransaction and endTransaction.
 * It extends ProviderTable to reuse its table access, mapper and key lookup.
 */
package ish.de.ibm.com.bluepostboxsdk.db.provider;

import android.database.Cursor;
import android.database.SQLException;

import ish.de.ibm.com.bluepostboxsdk.d.countrylink.CountryLinkTable;
import ish.de.ibm.com.bluepostboxsdk.d.languagelink.LanguageLinkTable;
import ish.de.ibm.com.bluepostboxsdk.d.q.provider.ProviderIdFilter;
import ish.de.ibm.com.bluepostboxsdk.d.q.provider.ProviderQueries;
import ish.de.ibm.com.bluepostboxsdk.supportedcountry.SupportedCountryDao;
import ish.de.ibm.com.bluepostboxsdk.supportedlanguage.SupportedLanguageDao;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProviderRepository extends ProviderTable {

    /**
     * Holder idiom: INSTANCE is created on the first getRepository call, and JVM class
     * initialization makes that happen once. It is a separate object from
     * ProviderTable.getInstance().
     */
    private static class SingletonHolder {
        private static final ProviderRepository INSTANCE = new ProviderRepository();
    }

    public static ProviderRepository getRepository() {
        return SingletonHolder.INSTANCE;
    }

    public Provider findByProviderId(String providerID) {
        return queryProvider(new ProviderQueries.ProviderByIdQuery(providerID).toSql());
    }

    public List<Provider> findAllNotDeleted() {
        return queryProviders(new ProviderQueries.NotDeletedProviderQuery().toSql());
    }

    /**
     * Returns null when the query yields no rows. Only the first row builds the Provider; every
     * later row, whatever its p_id, only adds its sc_name and sl_iso to that same provider, so
     * this suits SQL that returns one provider's rows.
     */
    private Provider queryProvider(String sql) {
        openDatabase();
        Provider provider = null;
        Cursor c = null;
        try {
            c = database.rawQuery(sql, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        if (provider == null) {
                            provider = new ProviderMapper().readFromCursor(c);
                            provider.setId(c.getInt(c.getColumnIndexOrThrow("p_id")));
                        }
                        // region supported countries
                        String countryNameFound = c.getString(c.getColumnIndexOrThrow("sc_name"));
                        // contains keeps each value once although the join repeats it. If the join
                        // pairs 2 countries with 3 languages, 6 rows arrive, but the lists end
                        // with 2 and 3 entries.
                        if (!provider.getSupportedCountries().contains(countryNameFound)) {
                            provider.getSupportedCountries().add(countryNameFound);
                        }
                        // region supported languages
                        String languageIsoFound = c.getString(c.getColumnIndexOrThrow("sl_iso"));
                        if (!provider.getSupportedLanguages().contains(languageIsoFound)) {
                            provider.getSupportedLanguages().add(languageIsoFound);
                        }
                    } while (c.moveToNext());
                }
            }
        } finally {
            // The cursor is closed even if mapping throws; the database is not closed here.
            if (c != null) {
                c.close();
            }
        }
        return provider;
    }

    public List<Provider> findByIds(List<String> providerIDs) {
        return queryProviders(new ProviderQueries.ProvidersInQuery(providerIDs).toSql());
    }

    /**
     * LinkedHashMap keeps providers in the order of their first row, so the order of the SQL
     * result survives. Rows (p_id 5, DE, de), (5, AT, de), (7, DE, en) give provider 5 with
     * countries DE, AT and language de, then provider 7 with DE and en.
     */
    private List<Provider> queryProviders(String sql) {
        Map<Integer, Provider> providers = new LinkedHashMap<>();
        openDatabase();
        Cursor c = null;
        try {
            c = database.rawQuery(sql, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        // As in queryProvider, p_id is the grouping key and also replaces the id
                        // the mapper read from "_id".
                        int idOfProvider = c.getInt(c.getColumnIndexOrThrow("p_id"));
                        Provider provider = providers.get(idOfProvider);
                        if (provider == null) {
                            provider = new ProviderMapper().readFromCursor(c);
                            provider.setId(idOfProvider);
                        }
                        // Putting an existing key again does not change its place in the
                        // LinkedHashMap.
                        providers.put(idOfProvider, provider);
                        // region supported countries
                        String countryNameFound = c.getString(c.getColumnIndexOrThrow("sc_name"));
                        if (!provider.getSupportedCountries().contains(countryNameFound)) {
                            provider.getSupportedCountries().add(countryNameFound);
                        }
                        // region supported languages
                        String languageIsoFound = c.getString(c.getColumnIndexOrThrow("sl_iso"));
                        if (!provider.getSupportedLanguages().contains(languageIsoFound)) {
                            provider.getSupportedLanguages().add(languageIsoFound);
                        }
                    } while (c.moveToNext());
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return new ArrayList<>(providers.values());
    }


    /**
     * The row is inserted first because the link DAOs need provider.getId(). Links are made only
     * when insert returned a positive id and only for non-empty lists. If setTransactionSuccessful
     * is not reached, endTransaction rolls everything back; that happens after an SQLException is
     * logged and rethrown.
     */
    public void insertProvider(Provider provider) {
        openDatabase();
        database.beginTransaction();
        try {
            int result = (int) insert(provider);
            if (result > 0) {
                provider.setId(result);

                if (provider.getSupportedLanguages() != null && provider.getSupportedLanguages().size() > 0) {
                    SupportedLanguageDao.getInstance().linkProvider(provider);
                }
                if (provider.getSupportedCountries() != null && provider.getSupportedCountries().size() > 0) {
                    SupportedCountryDao.getInstance().linkProvider(provider);
                }
            }

            database.setTransactionSuccessful();
            LoggingUtil.debug(tag, "insertProviderAndER() Insert new provider: " + provider.getFullName());
        } catch (SQLException ex) {
            LoggingUtil.error(tag, "insertProviderAndER() Exception while inserting new provider: " + provider.getFullName());
            throw ex;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Synchronized on the singleton, so two concurrent saveProvider calls cannot both miss the
     * lookup and both insert. The existing row is looked up through ProviderQueries first and
     * through findByProviderKey as a fallback. When found, the stored isDefault is kept unless
     * ignoreIsDefault is true, and the stored id is copied so the update and the link rewrite use
     * the same row.
     */
    public synchronized void saveProvider(Provider providerNew, boolean ignoreIsDefault) {
        Provider provider = findByProviderId(providerNew.getProviderID());
        if (provider == null) {
            provider = findByProviderKey(providerNew.getProviderID());
        }
        if (provider != null) {
            if (!ignoreIsDefault) {
                providerNew.setIsDefault(provider.getIsDefault());
            }
            providerNew.setId(provider.getId());
            updateProviderRelations(providerNew);
        } else {
            insertProvider(providerNew);
        }
    }

    /**
     * The provider row is matched by providerID, but link rows are deleted and recreated by id, so
     * provider.getId() must already be set, as saveProvider does. Each delete comes before its
     * relink, so links are replaced rather than added to. Unlike insertProvider, linking is called
     * without checking for empty lists.
     */
    private void updateProviderRelations(Provider provider) {
        openDatabase();
        database.beginTransaction();
        try {
            int result = updateEntityWhere(provider, new ProviderIdFilter(provider.getProviderID()));

            LanguageLinkTable.getInstance().deleteForProvider(provider.getId());

            SupportedLanguageDao.getInstance().linkProvider(provider);

            CountryLinkTable.getInstance().deleteForProvider(provider.getId());

            SupportedCountryDao.getInstance().linkProvider(provider);

            database.setTransactionSuccessful();
            LoggingUtil.debug(tag, ".updateProviderAndER() with name " + provider.getFullName() + " affected rows:" + result);
        } catch (SQLException ex) {
            LoggingUtil.error(tag, ".updateProviderAndER() exception occurred when updating provider;exception:" + ex.getMessage());
            throw ex;
        } finally {
            database.endTransaction();
        }
    }

    public List<Provider> findAllSorted() {
        return queryProviders(new ProviderQueries.RegistrationStatusProviderQuery().toSql());
    }

    public List<Provider> findAllDeleted() {
        return queryProviders(new ProviderQueries.MessageProviderQuery().toSql());
    }

    public boolean hasRegisteredProviders() {
        return countRows(new ProviderQueries.RegisteredProviderQuery()) > 0;
    }

    public Provider findActive() {
        return queryProvider(new ProviderQueries.DefaultProviderQuery().toSql());
    }
}
