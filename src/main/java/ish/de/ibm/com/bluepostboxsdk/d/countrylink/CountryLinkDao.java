/*
 * Converts provider-to-country link records between ProviderAndCountry objects and database rows.
 * The generic Object methods hand off to the typed ones, which write the two linked row IDs when
 * saving and read them back, together with the row's own _id, when loading.
 */
package ish.de.ibm.com.bluepostboxsdk.d.countrylink;

import android.content.ContentValues;
import android.database.Cursor;

import ish.de.ibm.com.bluepostboxsdk.database2.ProviderAndCountryContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.EntityMapper;
import ish.de.ibm.com.bluepostboxsdk.model.ProviderAndCountry;

public class CountryLinkDao extends EntityMapper implements ProviderAndCountryContract {

    @Override
    public ContentValues toContentValues(Object obj) {
        // The cast makes any object that is not a ProviderAndCountry fail here with
        // ClassCastException.
        return toContentValues((ProviderAndCountry)obj);
    }

    @Override
    public Object read(Cursor cursor) {
        return fromCursor(cursor);
    }

    public ContentValues toContentValues(ProviderAndCountry loe) {

        ContentValues result = new ContentValues();

        // Write the linked row IDs into the insert values.
        result.put("countryRowID", loe.getCountryRowID());
        result.put("providerRowID", loe.getProviderRowID());

        return result;

    }

    /**
     * Every column is looked up with getColumnIndexOrThrow, so a cursor missing _id, countryRowID
     * or providerRowID throws instead of returning a half-filled link. Both linked IDs are read as
     * longs.
     */
    public ProviderAndCountry fromCursor(Cursor cursor) {
        ProviderAndCountry providerAndCountry = new ProviderAndCountry();
        int columnId = cursor.getColumnIndexOrThrow("_id");
        int id = cursor.getInt(columnId);
        columnId = cursor.getColumnIndexOrThrow("countryRowID");
        long countryRowId = cursor.getLong(columnId);
        columnId = cursor.getColumnIndexOrThrow("providerRowID");
        long providerRowId = cursor.getLong(columnId);

        providerAndCountry.setId(id);
        providerAndCountry.setCountryRowID(countryRowId);
        providerAndCountry.setProviderRowID(providerRowId);

        return providerAndCountry;
    }

}
