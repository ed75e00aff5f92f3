/*
 * Maps SupportedLanguage objects to the languageISO column for writes and reads _id and
 * languageISO back from cursor rows. The Object overloads cast their argument and delegate to the
 * typed methods.
 */
package ish.de.ibm.com.bluepostboxsdk.supportedlanguage;

import android.content.ContentValues;
import android.database.Cursor;

import ish.de.ibm.com.bluepostboxsdk.database2.SupportedLanguageContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.EntityMapper;
import ish.de.ibm.com.bluepostboxsdk.model.SupportedLanguage;

public class SupportedLanguageMapper extends EntityMapper implements SupportedLanguageContract {

    public ContentValues toContentValues(SupportedLanguage language) {
        final ContentValues cv = new ContentValues();

        // Only the ISO code is written, so the row's _id is left for the database to assign, and
        // linkProvider takes it from insert's return value.
        cv.put("languageISO", language.getLanguageISO());

        return cv;
    }

    @Override
    public ContentValues toContentValues(Object entity) {
        // An argument that is not a SupportedLanguage fails with ClassCastException.
        return toContentValues((SupportedLanguage) entity);
    }

    public SupportedLanguage readLanguage(Cursor c) {

        final SupportedLanguage model = new SupportedLanguage();

        // A missing column throws IllegalArgumentException from getColumnIndexOrThrow.
        final int id = c.getInt(c.getColumnIndexOrThrow("_id"));
        final String iso = c.getString(c.getColumnIndexOrThrow("languageISO"));

        model.setId(id);
        model.setLanguageISO(iso);

        return model;
    }

    @Override
    public Object read(Cursor c) {
        return readLanguage(c);
    }
}
