/*
 * Converts provider-to-language link records between ProviderAndLanguage objects and database
 * rows. The generic Object methods hand off to the typed ones, which write the two linked row IDs
 * when saving and read them back, together with the row's own _id, when loading.
 */
package ish.de.ibm.com.bluepostboxsdk.d.languagelink;

import android.content.ContentValues;
import android.database.Cursor;

import ish.de.ibm.com.bluepostboxsdk.database2.ProviderAndLanguageContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.EntityMapper;
import ish.de.ibm.com.bluepostboxsdk.model.ProviderAndLanguage;

public class LanguageLinkDao extends EntityMapper implements ProviderAndLanguageContract {

    @Override
    public ContentValues toContentValues(Object obj) {
        // The cast makes any object that is not a ProviderAndLanguage fail here with
        // ClassCastException.
        return toContentValues((ProviderAndLanguage)obj);
    }

    @Override
    public Object read(Cursor cursor) {
        return fromCursor(cursor);
    }

    public ContentValues toContentValues(ProviderAndLanguage language) {

        ContentValues result = new ContentValues();

        // Write the linked row IDs into the insert values.
        result.put("languageRowID", language.getLanguageRowId());
        result.put("providerRowID", language.getProviderRowID());

        return result;

    }

    /**
     * Every column is looked up with getColumnIndexOrThrow, so a cursor missing _id, languageRowID
     * or providerRowID throws. Both linked IDs are read as ints, while the country link mapper
     * reads longs.
     */
    public ProviderAndLanguage fromCursor(Cursor cursor) {
        ProviderAndLanguage providerAndLanguage = new ProviderAndLanguage();
        int columnId = cursor.getColumnIndexOrThrow("_id");
        int id = cursor.getInt(columnId);
        columnId = cursor.getColumnIndexOrThrow("languageRowID");
        int languageRowId = cursor.getInt(columnId);
        columnId = cursor.getColumnIndexOrThrow("providerRowID");
        int providerRowId = cursor.getInt(columnId);

        providerAndLanguage.setId(id);
        providerAndLanguage.setLanguageRowId(languageRowId);
        providerAndLanguage.setProviderRowID(providerRowId);

        return providerAndLanguage;
    }

}
