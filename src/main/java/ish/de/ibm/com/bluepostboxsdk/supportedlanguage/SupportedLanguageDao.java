/*
 * Gives one shared access point to the SupportedLanguage table and links providers to languages.
 * linkProvider looks up each ISO code, inserts the language when it is absent, and writes a
 * provider-language row through LanguageLinkTable. The provider's id must already be set, because
 * each link copies provider.getId().
 */
package ish.de.ibm.com.bluepostboxsdk.supportedlanguage;

import ish.de.ibm.com.bluepostboxsdk.d.languagelink.LanguageLinkTable;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.GenericDao;
import ish.de.ibm.com.bluepostboxsdk.supportedlanguage.query.SupportedLanguageByIsoQuery;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;
import ish.de.ibm.com.bluepostboxsdk.model.ProviderAndLanguage;
import ish.de.ibm.com.bluepostboxsdk.model.SupportedLanguage;

public class SupportedLanguageDao extends GenericDao<SupportedLanguage> {

    private SupportedLanguageDao() {
        super(new SupportedLanguageMapper());
    }

    public static SupportedLanguageDao getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public SupportedLanguage findByIso(String iso) {
        return queryFirst(new SupportedLanguageByIsoQuery((iso)));
    }

    /**
     * Stores each language supported by the provider, if not yet known, and links it to the provider.
     */
    public void linkProvider(Provider provider) {
        // A link is inserted whether the language was found or newly stored, with no check for an
        // existing link. Unlike the country version, the id is kept as a long.
        for (String language : provider.getSupportedLanguages()) {
            long langId;

            // Each code is looked up by exact match on languageISO.
            SupportedLanguage sl = SupportedLanguageDao.getInstance().findByIso(language);
            if (sl != null) {
                langId = sl.getId();
            } else {
                sl = new SupportedLanguage();
                sl.setLanguageISO(language);

                langId = SupportedLanguageDao.getInstance().insert(sl);
            }

            // A non-positive id, such as -1, skips the link for that language only, and the loop
            // continues with the next code.
            if (langId > 0) {
                ProviderAndLanguage pal = new ProviderAndLanguage();

                pal.setProviderRowID(provider.getId());
                pal.setLanguageRowId(langId);

                LanguageLinkTable.getInstance().insert(pal);
            }
        }
    }

    @Override
    protected String getTableName() {
        return "SupportedLanguage";
    }

    private static class InstanceHolder {
        private static final SupportedLanguageDao INSTANCE = new SupportedLanguageDao();
    }
}
