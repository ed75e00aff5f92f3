/*
 * A stateless static facade over the CryptoManager and KeyManager singletons, CipherHelper,
 * CryptoUtil and LocalPasswordManager. Most methods forward their arguments unchanged. The
 * exceptions are the AES helpers, which reorder their arguments, and the byte helpers, which call
 * CryptoManager methods with the opposite direction in their names.
 */
package ish.de.ibm.com.bluepostboxsdk.security;

import ish.de.ibm.com.bluepostboxsdk.security.crypto.CipherHelper;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.CryptoUtil;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.LocalPasswordManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.net.ssl.HttpsURLConnection;

public class SecurityAPI {
    public static String stringDecrypt(String data) {
        // Accepts either the ">>"-prefixed form or bare Base64 ciphertext under the local IV.
        return CryptoManager.getInstance().decryptPayload(data);
    }

    public static byte[] byteDecrypt(byte[] data) {
        // Calls encryptBytes, which runs AES decryption with the app key and the local IV.
        return CryptoManager.getInstance().encryptBytes(data);
    }

    public static String byteEncrypt(byte[] data) {
        // Returns the IV and ciphertext joined by ">>"; null or empty input gives null.
        return CryptoManager.getInstance().encryptBytesToString(data);
    }

    public static byte[] byteEncryptAsByte(byte[] data) {
        // Calls decryptBytes, which runs AES encryption with the app key and the local IV.
        return CryptoManager.getInstance().decryptBytes(data);
    }

    public static String byteEncryptRSA(byte[] data, RSAPublicKey appPublicKey) {
        return CryptoManager.getInstance().encryptBytesWithPublicKey(data, appPublicKey);
    }

    public static RSAPrivateKey getAppPrivateKey(String clientId, String correlationId, String threadId) {
        // The correlationId is used as the providerId in the key lookup.
        return KeyManager.getInstance().getPrivateKey(clientId, correlationId, threadId);
    }

    public static RSAPublicKey getProviderPublicKey(String providerId) {
        return KeyManager.getInstance().getProviderPublicKey(providerId);
    }

    public static byte[] getSalt() {
        // This is LocalPasswordManager's salt, not the decoded constant that
        // CryptoManager.getSalt() returns.
        return LocalPasswordManager.getOrCreateInstance().getSalt();
    }

    public static byte[] getLocalIV() {
        return LocalPasswordManager.getOrCreateInstance().getIvLocal();
    }

    public static byte[] sha512Hash(byte[] data) throws NoSuchAlgorithmException {
        return CryptoUtil.sha512Hash(data);
    }

    public static byte[] encrypt(byte[] data, byte[] iv, byte[] key) {
        // The arguments arrive as data, iv, key and are passed to CipherHelper as key, data, iv.
        return CipherHelper.getInstance().encryptAes(key, data, iv);
    }

    public static byte[] decrypt(byte[] data, byte[] iv, byte[] key) {
        // Reorders its arguments in the same way as encrypt.
        return CipherHelper.getInstance().decryptAes(key, data, iv);
    }

    public static byte[] byteDecryptRSA(String encryptedData, RSAPrivateKey privateKey) {
        return CryptoManager.getInstance().decryptBytesWithPrivateKey(encryptedData, privateKey);
    }

    public static byte[] fromBase64(String data) {
        return CryptoUtil.base64Decode(data);
    }

    public static String toBase64(byte[] data) {
        return CryptoUtil.base64Encode(data);
    }

    public static HttpsURLConnection getPinnedHttpsURLConnection(String[] pins, URL url, InputStream stream) throws IOException {
        return CryptoUtil.openPinnedConnection(pins, url, stream);
    }

    public static RSAPublicKey publicRSAKeyFromBase64(String key) {
        return CryptoUtil.publicRsaKeyFromBase64(key);
    }

    public static byte[] generateAESKey(){ return CryptoUtil.generateAesKey();}
}
