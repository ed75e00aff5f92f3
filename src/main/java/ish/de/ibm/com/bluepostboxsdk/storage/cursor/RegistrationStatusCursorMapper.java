/*
 * Maps one cursor row to a full RegistrationStatus. The plain columns come from
 * RegistrationStatusMapper; then the row id is added, and both encrypted JSON columns are
 * decrypted through the shared CryptoManager and parsed with Gson. The cursor must already sit on
 * a row that selected _id, registrationData and verificationCode. read exposes the same result
 * through the CursorReader contract.
 */
package ish.de.ibm.com.bluepostboxsdk.storage.cursor;

import android.database.Cursor;

import com.google.gson.Gson;

import ish.de.ibm.com.bluepostboxsdk.client.RegistrationData;
import ish.de.ibm.com.bluepostboxsdk.database2.ProviderRegistrationStatusContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.CursorReader;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;
import ish.de.ibm.com.bluepostboxsdk.storage.status.RegistrationStatusMapper;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

public class RegistrationStatusCursorMapper implements ProviderRegistrationStatusContract, CursorReader {
    private static final String TAG = RegistrationStatusCursorMapper.class.getSimpleName();

    /**
     * Rebuilds a status as RegistrationStatusMapper reads it, with the two encrypted JSON columns
     * written by RegistrationStatusValues. Both columns are parsed as RegistrationData.
     */
    public RegistrationStatus fromCursor(Cursor cursor) {

        RegistrationStatus s = new RegistrationStatusMapper().fromCursor(cursor);

        // Columns are looked up before any decryption, so a missing column fails with
        // IllegalArgumentException rather than a BluePostBoxError.
        int statusId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        String encryptedStringRegistrationData = cursor.getString(cursor.getColumnIndexOrThrow("registrationData"));
        String encryptedStringVerification = cursor.getString(cursor.getColumnIndexOrThrow("verificationCode"));
        RegistrationData data;
        RegistrationData verification;
        // The id and both data fields are set only after both decryptions succeed, so a failure
        // never hands the caller a partly filled status.
        try {
            String dataJson = CryptoManager.getInstance().decryptString(encryptedStringRegistrationData);
            data = new Gson().fromJson(dataJson, RegistrationData.class);
            String verificationJson = CryptoManager.getInstance().decryptString(encryptedStringVerification);
            verification = new Gson().fromJson(verificationJson, RegistrationData.class);
            s.setId(statusId);
            s.setRegistrationData(data);
            s.setVerificationData(verification);
            return s;
        } catch (BluePostBoxError e) {
            LoggingUtil.error(TAG, ".getProviderRegistrationStatusFromCursor() error when decrypting registration data " + e.toString());
            throw e;
        }
    }

    @Override
    public Object read(Cursor cursor) {
        return fromCursor(cursor);
    }
}
