/*
 * Builds the SQL text that selects every column of the Language rows whose languageISO equals the
 * given code.
 */
package ish.de.ibm.com.bluepostboxsdk.d.language.query;

import ish.de.ibm.com.bluepostboxsdk.database2.LanguageContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public final class LanguageIsoQuery implements LanguageContract, SqlStatement {

    private String languageISO;

    public LanguageIsoQuery(String languageISO) {
        this.languageISO = languageISO;
    }

    @Override
    public String toSql() {

        // single quotes are doubled so the value stays inside the SQL literal
        String escapedISO = languageISO != null ? languageISO.replace("'", "''") : null;
        // A null code is concatenated as the text null, giving languageISO='null', which compares
        // against the string null rather than SQL NULL.
        return StrUtils.getString("SELECT * FROM Language WHERE languageISO='" + escapedISO + "'");
    }
}
