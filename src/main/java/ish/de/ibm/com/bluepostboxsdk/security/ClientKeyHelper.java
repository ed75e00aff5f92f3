/*
 * Recovers a client key that arrives RSA-encrypted and computes a Base64 SHA-512 digest of a
 * public key. decryptClientKey fetches the stored private key through KeyManager using IDs from
 * the RegistrationStatus, then decrypts through CryptoManager. It turns an empty result into a
 * BluePostBoxError. The hash methods return null instead of throwing.
 */
package ish.de.ibm.com.bluepostboxsdk.security;

import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.CryptoUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;

public class ClientKeyHelper {

    private static final String TAG = ClientKeyHelper.class.getSimpleName();

    public static byte[] decryptClientKey(String encryptedClientkey, RegistrationStatus registrationStatus) throws BluePostBoxError {
        // decrypt client key
        byte[] clientKey = decryptWithKey(encryptedClientkey, registrationStatus.getProviderId(), registrationStatus.getCorrelationId());
        // A missing stored key makes decryptBytesWithPrivateKey return null, and this check turns
        // that null, or an empty result, into clientKeyDecryptionError, so a returned key is never
        // null or empty.
        if (clientKey == null || clientKey.length == 0) {
            LoggingUtil.error(TAG, ".decryptClientKey() unable to decrypt client key");
            throw BluePostBoxError.clientKeyDecryptionError();
        }

        return clientKey;
    }

    private static byte[] decryptWithKey(String payload, String clientId, String threadId) {
        // The provider ID fills the clientId slot and the correlation ID fills the threadId slot,
        // with null as the providerId, so the key must have been stored under that same triple.
        return CryptoManager.getInstance().decryptBytesWithPrivateKey(payload, KeyManager.getInstance().getPrivateKey(clientId, null, threadId));
    }

    public static String publicKeyHash(byte[] publickey){
        if(publickey == null || publickey.length ==0){
            return null;
        }
        // ByteArrayOutputStream.write(byte[]) declares IOException, which is why that exception is
        // caught below. sha512Hash receives the buffer's copy of the bytes.
        ByteArrayOutputStream publicKeyC = new ByteArrayOutputStream();
        try {
            publicKeyC.write(publickey);
            byte[] hashpubiclKey = CryptoUtil.sha512Hash(publicKeyC.toByteArray());
            return CryptoUtil.base64Encode(hashpubiclKey);
        } catch (NoSuchAlgorithmException|IOException exception) {
            LoggingUtil.error(TAG, ".getPublicKeyHash()"
                    + exception.getMessage());
        }
        // Reached only after a hashing failure has been logged.
        return null;
    }

    public static String publicKeyHash(RSAPublicKey publickey){
        if(publickey == null){
            return null;
        }
        // Hashes the key's getEncoded() form, which for a public key is its X.509 encoding.
        return publicKeyHash(publickey.getEncoded());
    }
}
