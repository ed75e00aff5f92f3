/*
 * Builds a full SELECT of the SupportedLanguage rows whose languageISO equals the given code,
 * escaped and quoted by DatabaseUtils.sqlEscapeString, for SupportedLanguageDao.findByIso.
 */
package ish.de.ibm.com.bluepostboxsdk.supportedlanguage.query;

import android.database.DatabaseUtils;

import ish.de.ibm.com.bluepostboxsdk.database2.SupportedLanguageContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class SupportedLanguageByIsoQuery implements SupportedLanguageContract, SqlStatement {

    private String languageISO;

    public SupportedLanguageByIsoQuery(String languageISO) {
        this.languageISO = languageISO;
    }

    @Override
    public String toSql() {
        // Matching uses exact SQL equality, and a null code is looked up as the quoted text null.
        return StrUtils.getString(" SELECT * FROM ", "SupportedLanguage", " WHERE ", "languageISO", "=", DatabaseUtils.sqlEscapeString(String.valueOf(languageISO)));
    }
}
