/*
 * Gives one shared access object for the Language table, built on GenericDao with a
 * LanguageMapper, and finds a language by its ISO code through LanguageIsoQuery.
 */
package ish.de.ibm.com.bluepostboxsdk.d.language;

import ish.de.ibm.com.bluepostboxsdk.d.language.query.LanguageIsoQuery;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.GenericDao;
import ish.de.ibm.com.bluepostboxsdk.model.Language;

public class LanguageDao extends GenericDao<Language> {

    private LanguageDao() {

        super(new LanguageMapper());
    }

    public static LanguageDao getInstance() {
        return SingletonHolder.instance;
    }

    public Language findByIso(String languageISO) {
        return queryFirst(new LanguageIsoQuery(languageISO));
    }

    /**
     * The instance is built once, when getInstance first loads this holder class.
     */
    private static class SingletonHolder {
        private static final LanguageDao instance = new LanguageDao();
    }

    @Override
    protected String getTableName() {
        return "Language";
    }
}
