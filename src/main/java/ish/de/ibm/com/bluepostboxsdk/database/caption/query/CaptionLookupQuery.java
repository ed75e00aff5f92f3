/*
 * Builds a SELECT on the Caption table filtered by additional-info id, language and type, with the
 * two text values quoted and their single quotes escaped.
 */
package ish.de.ibm.com.bluepostboxsdk.database.caption.query;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class CaptionLookupQuery implements SqlStatement {
    private long additionalInfoID;
    private String language;
    private String type;

    public CaptionLookupQuery(long additionalInfoID, String language, String type) {
        this.additionalInfoID = additionalInfoID;
        this.language = language;
        this.type = type;
    }

    @Override
    public String toSql() {
        // The id is written as a bare number; only language and type sit inside quotes.
        return StrUtils.getString("SELECT * FROM ", "Caption",
                " WHERE ", "additionalInfoID", " = ", additionalInfoID,
                " AND ", "language", " = '", escapeQuotes(language), "'",
                " AND ", "type", " = '", escapeQuotes(type), "'");
    }

    // doubles single quotes so the value cannot end the SQL string literal
    private static String escapeQuotes(String value) {
        // For example O'Neil becomes O''Neil; null is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }
}
