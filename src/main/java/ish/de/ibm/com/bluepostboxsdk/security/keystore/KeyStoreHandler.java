/*
 * Public entry point to Keystore-backed encryption. On API 23 and above the constructor loads the
 * AndroidKeyStore and wraps it in an AesKeystoreCipher. encrypt and decrypt delegate to that
 * cipher and turn every exception into a BluePostBoxError. Below API 23 nothing is loaded and
 * cipher stays null.
 */
package ish.de.ibm.com.bluepostboxsdk.security.keystore;

import android.os.Build;

import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public class KeyStoreHandler
{
    private static final String logTag = KeyStoreHandler.class.getSimpleName();

    private KeyStore keyStore;

    private KeystoreCipher cipher;

    public KeyStoreHandler() throws BluePostBoxError
    {

        boolean isSdkSupported = this.isSdkSupported();

        if (!isSdkSupported)
        {
            LoggingUtil.debug(logTag, "PRE M KeyStoreHandler created");
        }
        else
        {
            // load(null) must be called before the AndroidKeyStore can be queried; a failure
            // surfaces from this constructor as keyStoreInitializationError.
            this.keyStore = createAndroidKeyStore();
            this.initCipher();
        }
    }

    private void initCipher()
    {
        this.cipher = new AesKeystoreCipher(this.keyStore);
    }


    private KeyStore createAndroidKeyStore() throws BluePostBoxError
    {
        try
        {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            return keyStore;
        }
        catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e)
        {
            LoggingUtil.error(logTag, ".createAndroidKeyStore() ERROR OCCURRED " + e.getMessage());
            throw BluePostBoxError.keyStoreInitializationError();
        }
    }

    private boolean isSdkSupported()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public boolean isKeyStoreSupported()
    {
        return isSdkSupported();
    }

    /**
     * Below API 23 cipher is null, so the call lands in the catch and throws
     * keyStoreDecryptionError; isKeyStoreSupported reports that case beforehand.
     */
    public byte[] decrypt(byte[] data) throws BluePostBoxError
    {
        try
        {
            return this.cipher.decrypt(data);
        }
        catch (Exception e)
        {
            LoggingUtil.error(logTag, ".decrypt() ERROR OCCURRED " + e.getMessage());
            throw BluePostBoxError.keyStoreDecryptionError();
        }
    }

    /**
     * Each successful call replaces the IV stored by AesKeystoreCipher, and decrypt always uses
     * the IV from the latest call. Below API 23 this throws keyStoreEncryptionError.
     */
    public byte[] encrypt(byte[] data) throws BluePostBoxError
    {
        try
        {
            return this.cipher.encrypt(data);
        }
        catch (Exception e)
        {
            LoggingUtil.error(logTag, ".encrypt() ERROR OCCURRED " + e.getMessage());
            throw BluePostBoxError.keyStoreEncryptionError();
        }
    }

}
