/*
 * Encrypts each registration value with the session key that RegisterRequest also sends,
 * encrypted, to the provider.
 */
package ish.de.ibm.com.bluepostboxsdk.network.requests.register;

import ish.de.ibm.com.bluepostboxsdk.client.RegistrationData;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;

public class RegistrationDataEncryptionBySessionKey extends RegistrationDataEncryption {

    private byte[] sessionKey;

    RegistrationDataEncryptionBySessionKey(RegistrationData registrationData, byte[] sessionKey) {
        super(registrationData);
        this.sessionKey = sessionKey;
    }

    @Override
    protected String encryptValue(String value) {
        // getBytes() with no argument converts the text using the platform's default charset.
        return CryptoManager.getInstance().encryptBytesWithKey(sessionKey, value.getBytes());
    }
}
