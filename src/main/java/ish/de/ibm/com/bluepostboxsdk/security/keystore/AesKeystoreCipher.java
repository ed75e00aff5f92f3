/*
 * Encrypts and decrypts byte arrays with an AES-128 CBC key held in the Android Keystore under the
 * alias BpbSdkSecretKey. encrypt creates the key on first use, lets the cipher pick a random IV
 * and stores that IV base64-encoded in shared preferences. decrypt reads the IV back from there
 * and only fetches an existing key. There is a single IV slot, so each encrypt overwrites it and
 * decrypt must be given the output of the latest encrypt.
 */
package ish.de.ibm.com.bluepostboxsdk.security.keystore;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import ish.de.ibm.com.bluepostboxsdk.security.crypto.CryptoUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

class AesKeystoreCipher extends KeystoreCipher {

    private final String transformation;

    private static final String logTag = AesKeystoreCipher.class.getSimpleName();

    AesKeystoreCipher(KeyStore keyStore) {
        super(keyStore);
        // Builds AES/CBC/PKCS7Padding, which must match the block mode and padding the key was
        // generated with, or cipher.init rejects the key.
        this.transformation = KeyProperties.KEY_ALGORITHM_AES + "/" +
                KeyProperties.BLOCK_MODE_CBC + "/" +
                KeyProperties.ENCRYPTION_PADDING_PKCS7;
        LoggingUtil.debug(logTag, "AESKeystoreEncryptDecrypt created");
    }

    @Override
    byte[] encrypt(byte[] data) throws InvalidKeyException, NoSuchAlgorithmException,
            KeyStoreException, UnrecoverableEntryException, InvalidAlgorithmParameterException,
            NoSuchPaddingException, BadPaddingException, NoSuchProviderException,
            IllegalBlockSizeException {

        LoggingUtil.debug(logTag, ".encrypt() entered. Data length to encrypt " + data.length);
        byte[] encrypted = encryptData(data);
        LoggingUtil.debug(logTag, ".encrypt() OK. Encrypted data length " + encrypted.length);

        return encrypted;
    }

    @Override
    byte[] decrypt(byte[] data) throws InvalidKeyException, NoSuchAlgorithmException,
            KeyStoreException, UnrecoverableEntryException, InvalidAlgorithmParameterException,
            NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException {
        LoggingUtil.debug(logTag, ".decrypt() entered. Data length to decrypt " + data.length);
        byte[] decrypted = decryptData(data);
        LoggingUtil.debug(logTag, ".decrypt() OK. Decrypted data length " + decrypted.length);

        return decrypted;
    }


    private byte[] encryptData(byte[] data) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, NoSuchProviderException, KeyStoreException, UnrecoverableEntryException, BadPaddingException, IllegalBlockSizeException, InvalidKeyException {
        Cipher cipher = Cipher.getInstance(transformation);

        // No IV is passed, so the provider generates a random one; Keystore keys keep randomized
        // encryption on by default, which would reject an IV supplied by the caller.
        cipher.init(Cipher.ENCRYPT_MODE, getOrCreateSecretKey());
        // The generated IV is persisted so that decryptData can rebuild the cipher
        byte[] iv = cipher.getIV();
        // The IV is written before doFinal runs, so the stored IV changes even if doFinal then
        // fails.
        SharedPreferencesUtil.getInstance().setBpbCipherIv(CryptoUtil.base64Encode(iv));

        return cipher.doFinal(data);
    }

    private SecretKey getOrCreateSecretKey() throws NoSuchAlgorithmException, KeyStoreException, NoSuchProviderException, InvalidAlgorithmParameterException, UnrecoverableEntryException {
        // The key is generated only once, then reused across calls, since Keystore entries
        // persist.
        return keyExists() ? getExistingSecretKey() : this.createSecretKey();
    }

    private SecretKey getExistingSecretKey() throws UnrecoverableEntryException, NoSuchAlgorithmException, KeyStoreException {
        LoggingUtil.debug(logTag, ".getExistingSecretKey() entered.");
        // getEntry returns null when the alias is absent, so calling this before any encrypt ends
        // in a NullPointerException. The protection parameter is null because Android Keystore
        // entries take none.
        KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) keyStore.getEntry("BpbSdkSecretKey", null);
        return secretKeyEntry.getSecretKey();
    }

    private SecretKey createSecretKey() throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        // Generating through the AndroidKeyStore provider also stores the key under the alias in
        // the spec; the returned SecretKey is only a handle to it.
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        KeyGenParameterSpec keyGenParameterSpec = getKeyGenParameterSpec();
        keyGenerator.init(keyGenParameterSpec);

        return keyGenerator.generateKey();
    }

    private byte[] decryptData(byte[] data) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, KeyStoreException, UnrecoverableEntryException, BadPaddingException, IllegalBlockSizeException, InvalidKeyException {
        // Rebuilds the IV saved by the last encryptData. A different IV of the right length
        // garbles the first decrypted block, and a wrong-length IV makes init throw.
        byte[] cipherIvByteArray = CryptoUtil.base64Decode(SharedPreferencesUtil.getInstance().getBpbCipherIv());
        IvParameterSpec ivParameterSpec = new IvParameterSpec(cipherIvByteArray);

        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.DECRYPT_MODE, getExistingSecretKey(), ivParameterSpec);

        return cipher.doFinal(data);
    }

    private KeyGenParameterSpec getKeyGenParameterSpec() {
        LoggingUtil.debug(logTag, ".getKeyGenParameterSpec() entered");
        // Asks for a 128-bit key usable for both directions without user authentication, limited
        // to CBC and PKCS7 padding to match transformation.
        return new KeyGenParameterSpec.Builder(
                "BpbSdkSecretKey",
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setUserAuthenticationRequired(false)
                .setKeySize(128)
                .build();
    }

}
