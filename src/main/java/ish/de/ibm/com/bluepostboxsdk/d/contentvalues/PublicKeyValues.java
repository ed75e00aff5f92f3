/*
 * Wraps one public key and returns it as a single-entry ContentValues under publicKey, for storage
 * code that accepts a ValuesSource.
 */
package ish.de.ibm.com.bluepostboxsdk.d.contentvalues;

import android.content.ContentValues;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.ValuesSource;
import ish.de.ibm.com.bluepostboxsdk.database2.ProviderInfoContract;

public class PublicKeyValues implements ProviderInfoContract, ValuesSource {

    String publicKey;

    public PublicKeyValues(String publicKey) {
        this.publicKey = publicKey;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        // A null key is still put, as an explicit null entry.
        contentValues.put("publicKey", publicKey);
        return contentValues;
    }

}
