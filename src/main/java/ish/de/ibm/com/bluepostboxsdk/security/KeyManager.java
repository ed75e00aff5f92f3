package ish.de.ibm.com.bluepostboxsdk.security;

import ish.de.ibm.com.bluepostboxsdk.data.rsakey.RsaKeyDao;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.network.manager.ProviderManager;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.CryptoUtil;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.KeyIdentity;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.RsaKeyGenerator;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.security.KeyPair;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 * Manager class to get the required keys
 *
 */

public class KeyManager {
    private static final String TAG = KeyManager.class.getSimpleName();

    private static KeyManager instance = null;

    /**
     * get the instance of this singleton class
     */
    public static KeyManager getInstance() {
        if (instance == null) {
            instance = new KeyManager();
        }
        return instance;
    }

    /**
     * Constructor
     */
    private KeyManager() {
    }

    private void saveKeyEntry(KeyIdentity entry) throws BluePostBoxError {
        RsaKeyDao.getInstance().save(entry);
    }

    private void insertKeyEntry(KeyIdentity keyIdentity) {
        RsaKeyDao.getInstance().insert(keyIdentity);
    }

    private KeyIdentity findKeyEntry(String clientId, String realmId, String threadId) throws BluePostBoxError {
        return RsaKeyDao.getInstance().find(clientId, realmId, threadId);
    }

    public RSAPublicKey getProviderPublicKey(String providerId) throws BluePostBoxError {
        LoggingUtil.debug(TAG, ".getProviderPublicKey()");
        String pubKey = ProviderManager.getInstance().getProviderPublicKey(providerId);
        if (StrUtils.isNullOrEmpty(pubKey)) {
            throw BluePostBoxError.unexpectedError("Provider's public key missing",2007,null);
        }
        return CryptoUtil.publicRsaKeyFromBase64(pubKey);
    }

    public synchronized void removeKeyEntry(KeyIdentity keyId) {
        RsaKeyDao.getInstance().deleteKey(keyId.getIdentityId(), keyId.getDisplayName(), keyId.getAlias());
    }

    /**
     * Method to create a keypair for a specific clientId
     *
     * @param clientId to create the keys for
     */
    public void generateKeyPair(String clientId, String providerId, String threadId) throws BluePostBoxError {
        if (findKeyEntry(clientId, providerId, threadId) == null) {
            KeyPair keyPair = RsaKeyGenerator.generateRsaKeyPair();

            saveKeyEntry(new KeyIdentity(clientId, providerId, threadId, (RSAPublicKey) keyPair.getPublic(), (RSAPrivateKey) keyPair.getPrivate()));
        }
    }

    public void storeKeyPair(String clientId, String providerId, String threadId, RSAPublicKey publicKey, RSAPrivateKey privateKey) {
        insertKeyEntry(new KeyIdentity(clientId, providerId, threadId, publicKey, privateKey));
    }

    /**
     * Method to remove the keys for a specific clientId
     *
     * @param clientId to remove the keys
     */
    public void removeKeys(String clientId, String providerId, String threadId) {
        RsaKeyDao.getInstance().deleteKey(clientId, providerId, threadId);
    }

    /**
     * Method to get the public key for a specific clientId
     *
     * @param clientId for which the key is required
     * @return Byte array of the public key
     */
    public byte[] getPublicKeyBytes(String clientId, String providerId, String threadId) throws BluePostBoxError {
        KeyIdentity entry = findKeyEntry(clientId, providerId, threadId);
        if (entry == null) {
            return null;
        }
        RSAPublicKey publicKey = entry.getPublicKey();

        return CryptoUtil.publicKeyToPkcs1(publicKey);
    }

    /**
     * Method to get the public key for a specific clientId
     *
     * @param clientId for which the key is required
     * @return RSAPublicKey object
     */
    public RSAPublicKey getPublicKey(String clientId, String providerId, String threadId) throws BluePostBoxError {
        KeyIdentity entry = findKeyEntry(clientId, providerId, threadId);
        return entry != null ? entry.getPublicKey() : null;
    }

    /**
     * Method to get the private key for a specific clientId
     *
     * @param clientId for which the key is required
     * @return Byte array of the private key
     */
    public byte[] getPrivateKeyBytes(String clientId, String providerId, String threadId) throws BluePostBoxError {
        KeyIdentity entry = findKeyEntry(clientId, providerId, threadId);
        return entry != null ? CryptoUtil.pkcs8ToPkcs1Private(entry.getPrivateKey()) : null;
    }

    /**
     * Method to get the private key for a specific clientId
     *
     * @param clientId for which the key is required
     * @return RSAPrivateKey object
     */
    public synchronized RSAPrivateKey getPrivateKey(String clientId, String providerId, String threadId) throws BluePostBoxError {
        KeyIdentity entry = findKeyEntry(clientId, providerId, threadId);

        return entry != null ? entry.getPrivateKey() : null;
    }
}
