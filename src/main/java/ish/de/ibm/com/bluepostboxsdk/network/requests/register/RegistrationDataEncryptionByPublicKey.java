/*
 * Encrypts each registration value with the provider's public key, using the encoding that
 * RegisterUtils picks for the registration ID.
 */
package ish.de.ibm.com.bluepostboxsdk.network.requests.register;

import ish.de.ibm.com.bluepostboxsdk.client.RegistrationData;
import ish.de.ibm.com.bluepostboxsdk.network.manager.RegisterUtils;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;
import ish.de.ibm.com.bluepostboxsdk.security.KeyManager;

public class RegistrationDataEncryptionByPublicKey extends RegistrationDataEncryption {

    private String providerId;
    private int registrationID;

    RegistrationDataEncryptionByPublicKey(String providerId, int registrationID, RegistrationData registrationData) {
        super(registrationData);
        this.providerId = providerId;
        this.registrationID = registrationID;
    }

    @Override
    protected String encryptValue(String value) {
        // The provider key and the encoding are fetched on every call. This object therefore holds
        // only the provider and registration IDs, not the key itself.
        return CryptoManager.getInstance().encryptWithPublicKey(value,
                KeyManager.getInstance().getProviderPublicKey(providerId), RegisterUtils.getEncodingForRegistration(registrationID));
    }
}
