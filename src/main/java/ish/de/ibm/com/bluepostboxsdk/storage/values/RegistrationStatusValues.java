/*
 * Turns a RegistrationStatus into ContentValues for the registrationData and verificationCode
 * columns only. Each object is serialized to JSON with Gson and encrypted with the local key from
 * the shared CryptoManager. Other columns, such as the step, are not included, so an update with
 * these values leaves them untouched.
 */
package ish.de.ibm.com.bluepostboxsdk.storage.values;

import android.content.ContentValues;

import com.google.gson.Gson;

import ish.de.ibm.com.bluepostboxsdk.database2.ProviderRegistrationStatusContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.ValuesSource;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;

public class RegistrationStatusValues implements ProviderRegistrationStatusContract, ValuesSource {

    private RegistrationStatus status;

    public RegistrationStatusValues(RegistrationStatus status) {
        this.status = status;
    }
    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        String dataJson = new Gson().toJson(status.getRegistrationData());
        // RegistrationStatusCursorMapper reads this back with decryptString as RegistrationData,
        // so any change to encryption or type here must be matched there.
        values.put("registrationData",  CryptoManager.getInstance().encryptWithLocalKey(dataJson));
        // Gson writes a null verification object as the JSON text null, which is then encrypted
        // and stored like any other value.
        String verificationJson = new Gson().toJson(status.getVerificationData());
        values.put("verificationCode",  CryptoManager.getInstance().encryptWithLocalKey(verificationJson));
        return values;
    }
}
