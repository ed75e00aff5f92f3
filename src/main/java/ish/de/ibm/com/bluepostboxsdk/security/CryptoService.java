package ish.de.ibm.com.bluepostboxsdk.security;

import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;

import java.nio.charset.Charset;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 * the service interface to access the {@link LocalPasswordManager} functions.
 */
public interface CryptoService {

    /**
     * @return Key for symetric encryption
     */
    byte[] getSigningKey() throws BluePostBoxError;

    /**
     * Uses the signing key and {@link LocalPasswordManager#getIvLocal()} as IV.
     * Returns cipher text.
     *
     * @param data
     * @return cipher text
     */
    byte[] decryptBytes(byte[] data) throws BluePostBoxError;

    /**
     * Use {@link LocalPasswordManager#getAppKeyBytes()} as signing key & {@link LocalPasswordManager#getIvLocal()} as IV.
     * Returns clear text.
     *
     * @param data
     * @return clear text.
     */
    byte[] encryptBytes(byte[] data) throws BluePostBoxError;

    String encryptBytesWithKey(byte[] data, byte[] key);

    byte[] decryptBytesWithKey(byte[] data, byte[] key);


    /**
     * Decrypts the base64 encoded data using the provided RSA private key
     *
     * @param encryptedData encoded data
     * @param privateKey    the using private key
     * @return Decrypted binary
     */
    byte[] decryptBytesWithPrivateKey(String encryptedData, RSAPrivateKey privateKey);

    /**
     * Encrypts the binary data with the provided RSA public key
     *
     * @param clearData data object
     * @param publicKey key object used for the encryption
     * @return Base64 string with the encrypted data
     */
    String encryptBytesWithPublicKey(byte[] clearData, RSAPublicKey publicKey);

    void importKey(String privateKey) throws BluePostBoxError;

    String encryptWithLocalKey(String password);

    /**
     * Encrypt the given <code>text</code> with the <code>pubKey</code> using RSA
     *
     * @param text
     * @param pubKey
     * @param encoding
     * @return the <code>text</code> in base64 encoded encrypted with the <code>pubKey</code>
     */
    String encryptWithPublicKey(String text, RSAPublicKey pubKey, Charset encoding);


    /**
     * Decrypts the data using the provided Base64 encoded AES key
     *
     * @param encryptedData encrypted data
     * @param keyBase64     Base64 encoded AES key
     * @return Decrypted text as UTF-8 string
     */
    String decryptToString(byte[] encryptedData, String keyBase64);

    byte[] getSalt();

    String decryptString(String encodedCipherText);

    void clear();

    void destroy();

    byte[] decryptBytesWithSigningKey(byte[] data, byte[] iv) throws BluePostBoxError;

    byte[] encryptBytesWithSigningKey(byte[] data, byte[] iv) throws BluePostBoxError;

    String encryptUtf8(String data) throws BluePostBoxError;

    String decryptPayload(String data) throws BluePostBoxError;

    byte[] decryptPayloadBytes(String data) throws BluePostBoxError;

    String encryptStringWithSigningKey(String data) throws BluePostBoxError;

    byte[] getLocalIV();

    /**
     * @param data data to be encrypted
     * @return base64 encoded encrypted data
     */
    String encryptBytesToString(byte[] data) throws BluePostBoxError;

    /**
     *
     * @return true if a password is set in {@link LocalPasswordManager}
     */
    boolean isInitialized();
}
