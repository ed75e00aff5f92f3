/*
 * Resolves session key bytes from one of two stores, chosen by the sign of a received-data id. A
 * positive id reads the key from the matching ReceivedData record. Any other id reads it from
 * shared preferences and decrypts it through CryptoManager. Both paths raise the same
 * sessionKeyMissingError when no key is stored, so callers handle one error for either source.
 */
package ish.de.ibm.com.bluepostboxsdk.network;

import ish.de.ibm.com.bluepostboxsdk.d.receiveddata.ReceivedDataStore;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.document.ReceivedData;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.CryptoUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class MedicalRecordSyncHelper {


    /**
     * Tag passed to LoggingUtil so log lines name this class.
     */
    private static final String TAG = MedicalRecordSyncHelper.class.getName();


    /**
     * Returns the sessionKey: from the {@link ReceivedData} with the given id if the id is
     * positive, otherwise from shared preferences.
     *
     * @param receivedDataId - to retrieve sessionKey from
     * @return sessionKey bytes
     * @throws BluePostBoxError if the sessionKey is not found
     */
    public static byte[] getSessionKeyFromPersistence(int receivedDataId) throws BluePostBoxError {
        byte[] sessionKeyBytes;
        // Any id of zero or below, for example 0 or -1, skips the store lookup and falls through
        // to the shared-preferences branch.
        if (receivedDataId > 0) {
            ReceivedData receivedData = ReceivedDataStore.getInstance().findById(receivedDataId);
            // A missing record and a record whose session key is null or empty are treated alike,
            // and both raise sessionKeyMissingError before any decoding.
            if (receivedData == null || StrUtils.isNullOrEmpty(receivedData.getSessionKey())) {
                throw BluePostBoxError.sessionKeyMissingError();
            }
            // The stored key is Base64 text, and the decoded bytes are returned as they are with
            // no CryptoManager step, unlike the preferences branch.
            byte[] sessionKeyEncryptedBytes = CryptoUtil.base64Decode(receivedData.getSessionKey());
            sessionKeyBytes = sessionKeyEncryptedBytes;
            LoggingUtil.debug(TAG, ".getSessionKeyFromPersistence() - sessionKey returned from RECEIVED DATA");
        } else {
            // The preference is checked first, so an absent key yields sessionKeyMissingError
            // instead of reaching decryptPayloadBytes with a null or empty string.
            if (StrUtils.isNullOrEmpty(SharedPreferencesUtil.getInstance().getSessionKeyForEncrypt())) {
                LoggingUtil.error(TAG, ".getSessionKeyFromPersistence() sessionKey NOT FOUND. THIS MIGHT CAUSE DECRYPTION ERROR AT RE-REGISTER");
                throw BluePostBoxError.sessionKeyMissingError();
            }
            // The preference is read a second time here and decrypted through the CryptoManager
            // singleton; nothing in this method catches what that call throws.
            sessionKeyBytes = CryptoManager.getInstance().decryptPayloadBytes(SharedPreferencesUtil.getInstance().getSessionKeyForEncrypt());
            LoggingUtil.debug(TAG, ".getSessionKeyFromPersistence() - sessionKey returned from SHARE PREF");
        }

        return sessionKeyBytes;
    }

}
