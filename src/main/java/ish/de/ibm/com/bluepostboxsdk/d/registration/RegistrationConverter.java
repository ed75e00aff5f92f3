/*
 * Maps Registration objects to ContentValues for the Registration table and back from a cursor
 * row. Booleans are written as ContentValues booleans and read back as integers, non-zero meaning
 * true. fromCursor reads columns only by name, so RegistrationDao can also pass it joined rows
 * that carry template and field columns too. Templates are neither written nor read here.
 */
package ish.de.ibm.com.bluepostboxsdk.d.registration;

import android.content.ContentValues;
import android.database.Cursor;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.EntityMapper;
import ish.de.ibm.com.bluepostboxsdk.database2.RegistrationContract;
import ish.de.ibm.com.bluepostboxsdk.model.Registration;

public class RegistrationConverter extends EntityMapper implements RegistrationContract {
    public ContentValues toContentValues(Registration r) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("registrationID", r.getRegistrationID());
        contentValues.put("requiresTwoStep", r.requiresTwoStep());
        contentValues.put("maxRetriesTwoStep", r.getMaxRetriesTwoStep());
        contentValues.put("hybridEncryption", r.isHybridEncryption());
        contentValues.put("newCodeWaitInterval", r.getNewCodeWaitInterval());
        contentValues.put("twoStepMessage", r.getTwoStepMessage());
        // Only a positive providerInfoID is written; for 0 or less the key is left out, so the
        // column is not set by these values at all.
        if (r.getProviderInfoID()>0){
            contentValues.put("providerInfoID", r.getProviderInfoID());
        }


        return contentValues;
    }

    /**
     * A non-Registration argument fails the cast with a ClassCastException.
     */
    @Override
    public ContentValues toContentValues(Object o) {
        return toContentValues((Registration) o);
    }

    public Registration fromCursor(Cursor c) {
        final Registration nextRegistration = new Registration();

        // _id, the database row id, goes to setId and is not among the written values, unlike
        // registrationID read next, a separate stored number set with setRegistrationID.
        int registrationId = c.getInt(c.getColumnIndexOrThrow("_id"));

        int registrationNumber = c.getInt(c.getColumnIndexOrThrow("registrationID"));

        boolean requiresTwoStep = c.getInt(c.getColumnIndexOrThrow("requiresTwoStep")) != 0;

        boolean useHybridEncryption = c.getInt(c.getColumnIndexOrThrow("hybridEncryption")) != 0;

        int maxRetriesTwoStep = c.getInt(c.getColumnIndexOrThrow("maxRetriesTwoStep"));

        int newCodeWaitInterval = c.getInt(c.getColumnIndexOrThrow("newCodeWaitInterval"));

        String twoStepMessage = c.getString(c.getColumnIndexOrThrow("twoStepMessage"));

        long providerInfoId = c.getLong(c.getColumnIndexOrThrow("providerInfoID"));

        nextRegistration.setId(registrationId);
        nextRegistration.setRegistrationID(registrationNumber);
        nextRegistration.setRequiresTwoStep(requiresTwoStep);
        nextRegistration.setMaxRetriesTwoStep(maxRetriesTwoStep);
        nextRegistration.setNewCodeWaitInterval(newCodeWaitInterval);
        nextRegistration.setTwoStepMessage(twoStepMessage);
        nextRegistration.setHybridEncryption(useHybridEncryption);
        nextRegistration.setProviderInfoID(providerInfoId);

        return nextRegistration;
    }

    @Override
    public Object read(Cursor cursor) {
        return fromCursor(cursor);
    }
}
