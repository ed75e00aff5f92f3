/*
 * Builds the ContentValues for an update that sets only the value column, encrypting it when the
 * encrypted flag is set. The flags and the transform choice mirror AdditionalInfoMapper, so
 * updates and inserts write the value the same way.
 */
package ish.de.ibm.com.bluepostboxsdk.database.additionalinfovalue.update;

import android.content.ContentValues;

import ish.de.ibm.com.bluepostboxsdk.database2.AdditionalInfoValueContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.ValuesSource;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;

public class ValueSelection implements AdditionalInfoValueContract, ValuesSource {

    private String value;

    private boolean encrypted;
    private boolean encryptOnWrite;

    public ValueSelection(String value, boolean encrypted, boolean encryptOnWrite) {
        this.value = value;
        this.encrypted = encrypted;
        this.encryptOnWrite = encryptOnWrite;
    }

    private String transform(String value) {
        if (encryptOnWrite) {
            return CryptoManager.getInstance().encryptStringWithSigningKey(value);
        } else {
            return CryptoManager.getInstance().encryptUtf8(value);
        }
    }

    /**
     * The transformed text replaces the stored field, so each call on an encrypted selection
     * transforms the result of the previous call; use a new instance for each update.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        if (encrypted) {
            value = transform(value);
        }
        values.put("value", value);
        return values;
    }

}
