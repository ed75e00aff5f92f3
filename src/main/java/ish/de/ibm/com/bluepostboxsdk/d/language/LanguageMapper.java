/*
 * Converts between Language objects and rows of the Language table. toContentValues writes the
 * four data columns, and toLanguage reads the cursor's current row back, including _id. The
 * Object-typed overrides let the generic storage layer call both without knowing the entity type.
 */
package ish.de.ibm.com.bluepostboxsdk.d.language;

import android.content.ContentValues;
import android.database.Cursor;

import ish.de.ibm.com.bluepostboxsdk.database2.LanguageContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.EntityMapper;
import ish.de.ibm.com.bluepostboxsdk.model.Language;

/**
 * TABLE_NAME = Language
 * Field / Type
 * _id / int
 * languageISO / String
 * localizationFileChecksum / String
 * localizationFileVersion / String
 * languageFilePath / String
 */
public class LanguageMapper extends EntityMapper implements LanguageContract {

    public ContentValues toContentValues(Language language) {

        ContentValues values = new ContentValues();

        // _id is not put, so these values carry only the four data columns.
        values.put("languageISO", language.getLanguageISO());
        values.put("localizationFileChecksum", language.getLocalizationFileChecksum());
        values.put("localizationFileVersion", language.getLocalizationFileVersion());
        values.put("languageFilePath", language.getLanguageFilePath());

        return values;
    }

    public Language toLanguage(Cursor cursor) {

        Language language = new Language();

        // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so the
        // query must select all five columns, and the cursor must already sit on a row.
        int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        String languageISO = cursor.getString(cursor.getColumnIndexOrThrow("languageISO"));
        String localizationChecksum = cursor.getString(cursor.getColumnIndexOrThrow("localizationFileChecksum"));
        String localizationVersion = cursor.getString(cursor.getColumnIndexOrThrow("localizationFileVersion"));
        String langFilePath = cursor.getString(cursor.getColumnIndexOrThrow("languageFilePath"));

        language.setId(id);
        language.setLanguageISO(languageISO);
        language.setLocalizationFileChecksum(localizationChecksum);
        language.setLocalizationFileVersion(localizationVersion);
        language.setLanguageFilePath(langFilePath);

        return language;
    }

    @Override
    public ContentValues toContentValues(Object entity) {
        // Any entity that is not a Language makes this cast throw ClassCastException.
        return toContentValues((Language) entity);
    }

    @Override
    public Object read(Cursor cursor) {
        return toLanguage(cursor);
    }
}
