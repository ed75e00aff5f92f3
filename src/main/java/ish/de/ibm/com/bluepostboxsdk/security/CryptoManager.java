/*
 * A CryptoService singleton that runs AES and RSA operations through CipherHelper, taking key
 * material from the LocalPasswordManager singleton. Its AES methods use one of several keys: the
 * app key bytes (the signing key), LocalPasswordManager's salt (in encryptWithLocalKey and
 * decryptString) or a key from the caller. The IV comes from the local IV, from fresh random bytes
 * or, for the caller-key methods, from the padding bytes. Results leave as Base64, and
 * encryptBytesToString joins a random IV and the ciphertext with ">>", which decryptPayloadBytes
 * splits again. destroy clears both helper singletons and drops the cached instance.
 */
package ish.de.ibm.com.bluepostboxsdk.security;

import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.CipherHelper;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.CryptoUtil;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.LocalPasswordManager;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 * This class handles the crypto related functionality of the app
 * - Encrypt data with public/provided key
 * - Decrypt data with private key
 *
 */
public class CryptoManager implements CryptoService {

    private static final String TAG = CryptoManager.class.getSimpleName();

    /**
     * Created lazily by getInstance and reset to null by destroy.
     */
    private static CryptoService instance = null;

    /**
     * Supplies the fresh IV for each encryptBytesToString call.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    public static CryptoService getInstance() {
        if (instance == null) {
            instance = new CryptoManager();
        }
        return instance;
    }

    /**
     * Constructor
     */
    private CryptoManager() {
        try {
            // A failure to load the keys is only logged, so the instance is still built and later
            // calls go to LocalPasswordManager anyway.
            LocalPasswordManager.getOrCreateInstance().ensureKeysLoaded();
        } catch (BluePostBoxError bluePostBoxError) {
            LoggingUtil.error(TAG,"Exception: "+bluePostBoxError.getMessage());
        }
    }


    public byte[] getSigningKey() throws BluePostBoxError {
        return LocalPasswordManager.getOrCreateInstance().getAppKeyBytes();
    }

    @Override
    public byte[] decryptBytes(byte[] data) throws BluePostBoxError {
        // Delegates to encryptBytesWithSigningKey, which runs AES encryption with the app key and
        // the local IV.
        return encryptBytesWithSigningKey(data, LocalPasswordManager.getOrCreateInstance().getIvLocal());
    }

    @Override
    public byte[] encryptBytes(byte[] data) throws BluePostBoxError {
        // Delegates to decryptBytesWithSigningKey, which runs AES decryption with the app key and
        // the local IV.
        return decryptBytesWithSigningKey(data, LocalPasswordManager.getOrCreateInstance().getIvLocal());
    }

    @Override
    public synchronized byte[] decryptBytesWithPrivateKey(String data, RSAPrivateKey privateKey) {
        // The data must be Base64 text; a null argument gives null instead of an exception.
        if (data != null && privateKey != null) {
            return CipherHelper.getInstance().decryptRsa(privateKey, CryptoUtil.base64Decode(data));
        }
        return null;
    }

    @Override
    public String encryptBytesWithPublicKey(byte[] clearData, RSAPublicKey publicKey) {
        if (clearData == null || publicKey == null) {
            return null;
        }
        return CryptoUtil.base64Encode(CipherHelper.getInstance().encryptRsa(publicKey, clearData));
    }

    @Override
    public void importKey(String password) throws BluePostBoxError {
        LocalPasswordManager.getOrCreateInstance().unlockKeys(password);
    }

    @Override
    public String encryptWithLocalKey(String data) {
        // Null or empty text gives null.
        if (!StrUtils.isNullOrEmpty(data)) {
            // LocalPasswordManager's salt serves as the AES key here, together with the local IV;
            // decryptString reads the result with the same key and IV.
            return CryptoUtil.base64Encode(CipherHelper.getInstance().encryptAes(LocalPasswordManager.getOrCreateInstance().getSalt(),
                    data.getBytes(Charset.forName("UTF-8")),
                    LocalPasswordManager.getOrCreateInstance().getIvLocal()));
        }
        return null;
    }

    @Override
    public String encryptWithPublicKey(String text, RSAPublicKey pubKey, Charset encoding) {
        if (text == null || pubKey == null) {
            return null;
        }
        // The caller chooses the charset for the text bytes, and whoever decrypts must decode with
        // the same one.
        return CryptoUtil.base64Encode(CipherHelper.getInstance().encryptRsa(pubKey, text.getBytes(encoding)));
    }

    public String encryptBytesToString(byte[] data) throws BluePostBoxError {
        if (data == null || data.length <= 0) {
            return null;
        }

        // Only the length of getSalt(), that is of the decoded constant, is reused; the IV bytes
        // themselves are fresh random.
        byte[] salt = new byte[getSalt().length];
        RANDOM.nextBytes(salt);

        // The output is Base64(iv) + ">>" + Base64(ciphertext), encrypted with the app key. For
        // example, a 16-byte IV becomes 24 Base64 characters followed by ">>". Standard Base64 has
        // no '>', so decryptPayloadBytes can split the string at the first ">>".
        return StrUtils.getString(CryptoUtil.base64Encode(salt),
                ">>",
                CryptoUtil.base64Encode(CipherHelper
                        .getInstance()
                        .encryptAes(LocalPasswordManager.getOrCreateInstance().getAppKeyBytes(), data, salt)));
    }

    public String decryptToString(byte[] encryptedData, String key) {
        String decryptedString = null;

        // The key argument is Base64 text; a null key returns null without any decryption.
        if (key != null) {
            byte[] keyBytes = CryptoUtil.base64Decode(key);

            byte[] decryptedData = getInstance().decryptBytesWithKey(encryptedData, keyBytes);

            if (keyBytes != null) {
                // The decrypted bytes are read as UTF-8.
                decryptedString = new String(decryptedData, Charset.forName("UTF-8"));
            }
        }
        return decryptedString;
    }

    @Override
    public byte[] decryptBytesWithKey(byte[] data, byte[] key) {
        if (data == null || key == null) {
            return null;
        }
        // The caller's key goes into CipherHelper together with LocalPasswordManager's padding
        // bytes, in the place where other methods pass an IV; encryptBytesWithKey passes the same
        // three values.
        return CipherHelper.getInstance().decryptAes(data, key, LocalPasswordManager.getOrCreateInstance().getPaddingBytes());
    }

    @Override
    public String encryptBytesWithKey(byte[] data, byte[] key) {
        if (data == null || key == null) {
            return null;
        }
        return CryptoUtil.base64Encode(CipherHelper.getInstance().encryptAes(data, key, LocalPasswordManager.getOrCreateInstance().getPaddingBytes()));
    }

    @Override
    public byte[] encryptBytesWithSigningKey(byte[] data, byte[] iv) throws BluePostBoxError {
        // Null data gives null; the IV is whatever the caller passes.
        if (data == null) {
            return null;
        }
        return CipherHelper.getInstance().encryptAes(LocalPasswordManager.getOrCreateInstance().getAppKeyBytes(), data, iv);
    }

    public String encryptUtf8(String clearData) throws BluePostBoxError {
        if (clearData == null) {
            return null;
        }
        // Empty text encodes to zero bytes, so encryptBytesToString returns null for it. Any other
        // result carries its own random IV prefix.
        return encryptBytesToString(clearData.getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public String decryptString(String basse64) {
        if (StrUtils.isNullOrEmpty(basse64)) {
            return null;
        }
        // Uses the same key (the salt) and local IV as encryptWithLocalKey. The input is
        // Base64-decoded first, and the plain bytes are read as UTF-8.
        return new String(CipherHelper.getInstance().decryptAes(LocalPasswordManager.getOrCreateInstance().getSalt(), CryptoUtil.base64Decode(basse64), LocalPasswordManager.getOrCreateInstance().getIvLocal()),
                Charset.forName("UTF-8"));
    }

    @Override
    public byte[] decryptBytesWithSigningKey(byte[] data, byte[] iv) throws BluePostBoxError {
        if (data == null) {
            return null;
        }

        return CipherHelper.getInstance().decryptAes(LocalPasswordManager.getOrCreateInstance().getAppKeyBytes(), data, iv);
    }

    public String encryptStringWithSigningKey(String data) throws BluePostBoxError {
        if (data == null) {
            return null;
        }
        // Unlike encryptUtf8, this uses the fixed local IV and writes no IV prefix, so
        // decryptPayload reads its output through the branch with no separator.
        return CryptoUtil.base64Encode(CipherHelper.getInstance().encryptAes(LocalPasswordManager.getOrCreateInstance().getAppKeyBytes(),
                data.getBytes(Charset.forName("UTF-8")),
                LocalPasswordManager.getOrCreateInstance().getIvLocal()));
    }

    @Override
    public String decryptPayload(String payload) throws BluePostBoxError {

        if (StrUtils.isNullOrEmpty(payload)) {
            return null;
        }
        // No charset is passed, so the bytes are decoded with the platform default charset.
        return new String(decryptPayloadBytes(payload));
    }

    @Override
    public byte[] decryptPayloadBytes(String payload) throws BluePostBoxError {
        if (StrUtils.isNullOrEmpty(payload)) {
            return null;
        }
        // payload is either "<base64 iv>>><base64 cipher text>" or only the cipher text using the local IV
        int ivSeparatorIndex = payload.indexOf(">>");
        // With a separator, the IV comes from the prefix; without one, the local IV is used. For
        // example, in "AAAA>>BBBB" the separator sits at index 4, so "AAAA" is decoded as the IV
        // and the ciphertext is "BBBB", starting at index 6.
        byte[] iv = ivSeparatorIndex != -1 ? CryptoUtil.base64Decode(payload.substring(0, ivSeparatorIndex)) : LocalPasswordManager.getOrCreateInstance().getIvLocal();
        if (ivSeparatorIndex != -1) {
            payload = payload.substring(ivSeparatorIndex + 2);
        }
        byte[] decryptAes = CipherHelper.getInstance().decryptAes(LocalPasswordManager.getOrCreateInstance().getAppKeyBytes(), CryptoUtil
                .base64Decode(payload), iv);
        return decryptAes;
    }

    public boolean isInitialized(){
        return LocalPasswordManager.getOrCreateInstance().isPasswordSet();
    }

    @Override
    public void clear() {
        LocalPasswordManager.getOrCreateInstance().regenerateAutogeneratedPassword();
    }


    @Override
    public void destroy() {
        // getInstance is checked first so that destroy does not create a LocalPasswordManager only
        // to clear it.
        if (LocalPasswordManager.getInstance() != null) {
            LocalPasswordManager.getOrCreateInstance().clearInstance();
        }
        CipherHelper.getInstance().clearInstance();
        // The next getInstance runs the constructor again and reloads the keys.
        instance = null;
    }


    @Override
    public byte[] getSalt() {
        // Returns the decoded constant, not LocalPasswordManager.getSalt(), which is the key used
        // by encryptWithLocalKey and decryptString.
        return LocalPasswordManager.getOrCreateInstance().getDecodedConstant();
    }

    @Override
    public byte[] getLocalIV() {
        return LocalPasswordManager.getOrCreateInstance().getIvLocal();
    }

}
