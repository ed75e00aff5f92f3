package ish.de.ibm.com.bluepostboxsdk.network.manager;

import android.util.Pair;

import ish.de.ibm.com.bluepostboxsdk.client.RegistrationData;
import ish.de.ibm.com.bluepostboxsdk.d.providerinfo.ProviderInfoDao;
import ish.de.ibm.com.bluepostboxsdk.d.registration.RegistrationStore;
import ish.de.ibm.com.bluepostboxsdk.security.KeyManager;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.CryptoUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.EncodingUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Used for calculations related to registration data and hash.
 */
public class RegisterUtils {

    private static final String TAG = RegisterUtils.class.getSimpleName();

    private RegisterUtils() {

    }

    /**
     * Gets the encoding for registration.
     *
     * @param registrationId the registration id.
     * @return the encoding.
     */
    public static Charset getEncodingForRegistration(int registrationId) {
        // The charset comes from the provider info linked to the registration. When no encoding is
        // set there, UTF-8 is used.
        long providerInfoID = RegistrationStore.getInstance().findById(registrationId).getProviderInfoID();
        String encoding = ProviderInfoDao.getDaoInstance().findById((int) providerInfoID).getEncoding();
        if (encoding != null) {
            // Charset.forName throws for a name that is unknown or unsupported.
            return Charset.forName(encoding);
        } else {
            return EncodingUtils.getUtf8Encoding();
        }
    }

    /**
     * Normalizes the registration data fields.
     *
     * @param data the registration data.
     * @return normalized data.
     */
    private static RegistrationData getNormalizedRegistrationData(RegistrationData data) {
        RegistrationData dataToReturn = new RegistrationData();
        // Keys are kept as they are and only values are normalized, in their original order.
        for (Pair<String, String> pair : data.getData()) {
            dataToReturn.addItem(pair.first, normalizeRegistrationData(pair.second));
        }
        return dataToReturn;
    }

    /**
     * Returns registration data hash.
     *
     * @param data the registration data.
     * @return registration data hash.
     */
    public static String getRegistrationDataHash(RegistrationData data) {
        return getRegistrationDataHash(data, null);
    }

    /**
     * Returns registration data hash.
     *
     * @param data      the registration data.
     * @param toAppend  bytes appended to the data before hashing, may be null.
     * @return registration data hash.
     */
    private static String getRegistrationDataHash(RegistrationData data, byte[] toAppend) {

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            // Only values are hashed and keys are ignored. Values are joined with no separator, so
            // "AB","C" yields the same bytes as "A","BC".
            for (Pair<String, String> pair : data.getData()) {
                // Values are always encoded as UTF-8 here, whatever encoding the registration
                // uses.
                byte[] allData = StrUtils.getBytes(pair.second, EncodingUtils.getUtf8Encoding());
                outputStream.write(allData);
            }

            if (toAppend != null) {
                outputStream.write(toAppend);
            }
            // SHA-512 yields 64 bytes, which Base64 encodes as 88 characters.
            return CryptoUtil.base64Encode(CryptoUtil.sha512Hash(outputStream.toByteArray()));
        } catch (NoSuchAlgorithmException | IOException e) {
            LoggingUtil.error(TAG, ".getRegistrationDataHash()" + e.getMessage());
        }

        // Null is returned when hashing or writing fails; the error is only logged.
        return null;
    }

    /**
     * Returns registration data hash for an app.
     *
     * @param data the registration data.
     * @param key  bytes appended to the data before hashing.
     * @return registration data hash.
     */
    public static String getRegistrationDataHashForApp(RegistrationData data, byte[] key) {
        return getRegistrationDataHash(data, key);

    }

    /**
     * Returns registration data hash for a provider.
     *
     * @param providerId    the providers id.
     * @param correlationId the correlation id.
     * @param data          the registration data.
     * @return registration data hash.
     */
    public static String getRegistrationDataHashForProvider(String providerId, String correlationId, RegistrationData data) {
        // The provider's public key for this correlation id is appended after the values before
        // hashing.
        byte[] keyData = KeyManager.getInstance().getPublicKeyBytes(providerId, null, correlationId);
        return getRegistrationDataHash(data, keyData);
    }

    /**
     * Returns normalized registration data hash.
     *
     * @param data the registration data.
     * @return normalized registration data hash.
     */
    public static String getRegistrationDataHashNormalized(RegistrationData data) {
        return getRegistrationDataHash(getNormalizedRegistrationData(data));
    }

    /**
     * Normalizes registration data.
     *
     * @param value the registrations data.
     * @return normalized registration data.
     */
    private static String normalizeRegistrationData(String value) {
        // Upper-cases using the root locale, then removes spaces, tabs and ASCII punctuation.
        // For example, " ab-1 " becomes "AB1".
        return value.toUpperCase(Locale.ROOT).replaceAll("\\p{Blank}", "").replaceAll("\\p{Punct}", "");
    }

}
