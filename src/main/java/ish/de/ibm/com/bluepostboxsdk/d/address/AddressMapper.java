/*
 * Converts Address objects to and from rows of the address table. Writing goes through
 * toContentValues, which puts four columns and leaves _id out. Reading goes through read or
 * toAddress, which also restores _id from the cursor. The Object overloads cast their argument to
 * Address and delegate, so any other type fails with a ClassCastException.
 */
package ish.de.ibm.com.bluepostboxsdk.d.address;

import android.content.ContentValues;
import android.database.Cursor;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.EntityMapper;
import ish.de.ibm.com.bluepostboxsdk.database2.AddressContract;
import ish.de.ibm.com.bluepostboxsdk.model.document.Address;

public class AddressMapper extends EntityMapper implements AddressContract {


    /**
     * _id is never put here, so these values neither set nor change the row id; only the four data
     * columns are written.
     */
    public ContentValues toContentValues(final Address address) {
        ContentValues cv = new ContentValues();
        cv.put("receivedDataID", address.getReceivedDataID());
        cv.put("addressType", address.getAddressType());
        cv.put("providerID", address.getProviderID());
        cv.put("clientID", address.getClientID());
        return cv;
    }


    @Override
    public ContentValues toContentValues(Object entity) {
        final Address addressEntity = (Address) entity;
        return toContentValues(addressEntity);
    }

    /**
     * Reads the cursor's current row. getColumnIndexOrThrow throws IllegalArgumentException when a
     * column is absent, so the query must select _id, addressType, clientID, providerID and
     * receivedDataID under exactly these names.
     */
    public Address toAddress(final Cursor cursor) {
        Address address = new Address();
        int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        int addressType = cursor.getInt(cursor.getColumnIndexOrThrow("addressType"));
        String client = cursor.getString(cursor.getColumnIndexOrThrow("clientID"));
        String provider = cursor.getString(cursor.getColumnIndexOrThrow("providerID"));
        int receiveDataId = cursor.getInt(cursor.getColumnIndexOrThrow("receivedDataID"));
        address.setId(id);
        address.setAddressType(addressType);
        address.setClientID(client);
        address.setProviderID(provider);
        address.setReceivedDataID(receiveDataId);
        return address;
    }

    @Override
    public Object read(final Cursor cursor) {
        return toAddress(cursor);
    }
}
