/*
 * Abstract base for ciphers backed by a loaded Android KeyStore. It holds the store for its
 * subclasses and reports whether the fixed alias BpbSdkSecretKey is present, while subclasses
 * supply encrypt and decrypt.
 */
package ish.de.ibm.com.bluepostboxsdk.security.keystore;

import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

abstract class KeystoreCipher {

    /**
     * Package-visible so that subclasses can read it directly. The store must already be loaded,
     * because containsAlias throws KeyStoreException on an unloaded store.
     */
    KeyStore keyStore;

    private static final String logTag = KeystoreCipher.class.getSimpleName();

    abstract byte[] encrypt(byte[] data) throws InvalidKeyException, NoSuchAlgorithmException,
            KeyStoreException, UnrecoverableEntryException, InvalidAlgorithmParameterException,
            NoSuchPaddingException, BadPaddingException, NoSuchProviderException,
            IllegalBlockSizeException;

    abstract byte[] decrypt(byte[] data) throws InvalidKeyException, NoSuchAlgorithmException,
            KeyStoreException, UnrecoverableEntryException, InvalidAlgorithmParameterException,
            NoSuchPaddingException, BadPaddingException, NoSuchProviderException,
            IllegalBlockSizeException;

    boolean keyExists() throws KeyStoreException {
        // This alias must match the one AesKeystoreCipher passes to getEntry and to
        // KeyGenParameterSpec.Builder.
        boolean result = this.keyStore.containsAlias("BpbSdkSecretKey");
        LoggingUtil.debug(logTag, ".existsSecretKey() result " + result);
        return result;
    }

    KeystoreCipher(KeyStore keyStore) {
        this.keyStore = keyStore;
    }
}
