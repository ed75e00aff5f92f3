/*
 * Decrypts an additional-info record in place when it is flagged as encrypted. Each non-empty
 * value and its unit are decrypted through the shared CryptoManager instance, and then
 * CaptionUtils decrypts the captions and placeholder captions with the same session key.
 */
package ish.de.ibm.com.bluepostboxsdk.utils;

import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfoValue;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;

import java.util.List;

public class AdditionalInfoUtils {

    /**
     * Decrypt an additionalInfo if needed
     *
     * @param additionalInfo the additionalInfo to be possibly decrypted
     * @param sessionKey     the session key to be used in decryption
     */
    public static void decryptAdditionalInfoFieldsIfNeeded(AdditionalInfo additionalInfo, byte[] sessionKey) {

        // Records that are not flagged as encrypted are left untouched, so a null session key is
        // an error only when decryption is actually needed.
        if (additionalInfo.isEncrypted()) {

            if (sessionKey == null) throw BluePostBoxError.sessionKeyMissingError();

            List<AdditionalInfoValue> values = additionalInfo.getValues();
            if (values != null && values.size() > 0) {

                for (AdditionalInfoValue value : values) {

                    // Null entries and entries with a null or empty value are skipped, and their
                    // units stay as they are.
                    if (value != null && !StrUtils.isNullOrEmpty(value.getValue())) {
                        value.setValue(CryptoManager.getInstance().decryptToString(sessionKey, value.getValue()));
                        value.setUnit(CryptoManager.getInstance().decryptToString(sessionKey, value.getUnit()));
                    }
                }
            }

            // Captions are decrypted even when the values list is null or empty.
            CaptionUtils.decryptCaptions(additionalInfo.getCaptions(), sessionKey);
            CaptionUtils.decryptCaptions(additionalInfo.getPlaceholderCaptions(), sessionKey);
        }
    }
}
