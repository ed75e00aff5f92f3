/*
 * Maps SupportedCountry objects to the countryName column for writes and reads _id and countryName
 * back from cursor rows. The Object overloads cast their argument and delegate to the typed
 * methods.
 */
package ish.de.ibm.com.bluepostboxsdk.supportedcountry;

import android.content.ContentValues;
import android.database.Cursor;

import ish.de.ibm.com.bluepostboxsdk.database2.SupportedCountryContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.EntityMapper;
import ish.de.ibm.com.bluepostboxsdk.model.SupportedCountry;

public class SupportedCountryMapper extends EntityMapper implements SupportedCountryContract {

    public ContentValues toContentValues(SupportedCountry country) {
        final ContentValues cv = new ContentValues();

        // Only the name is written, so a new row gets its _id from the database, and linkProvider
        // takes that id from the value insert returns.
        cv.put("countryName", country.getCountryName());

        return cv;
    }

    @Override
    public ContentValues toContentValues(Object entity) {
        return toContentValues((SupportedCountry) entity);
    }

    public SupportedCountry readCountry(Cursor c) {

        final SupportedCountry model = new SupportedCountry();

        // A missing column throws IllegalArgumentException from getColumnIndexOrThrow.
        final int id = c.getInt(c.getColumnIndexOrThrow("_id"));
        final String name = c.getString(c.getColumnIndexOrThrow("countryName"));

        model.setId(id);
        model.setCountryName(name);

        return model;
    }

    @Override
    public Object read(Cursor c) {
        return readCountry(c);
    }
}
