/*
 * Turns the key-value pairs of a RegistrationData into BoKeyValuePair entries, which is how
 * RegisterRequest builds its registration data. Subclasses supply only encryptValue.
 * getEncryptedRegistrationData walks the pairs in order, keeps each key as plain text and replaces
 * each value with its encrypted form.
 */
package ish.de.ibm.com.bluepostboxsdk.network.requests.register;

import android.util.Pair;

import ish.de.ibm.com.bluepostboxsdk.client.RegistrationData;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoKeyValuePair;

import java.util.ArrayList;
import java.util.List;

public abstract class RegistrationDataEncryption {

    private RegistrationData registrationData;

    RegistrationDataEncryption(RegistrationData registrationData) {
        this.registrationData = registrationData;
    }

    protected abstract String encryptValue(String value);

    public List<BoKeyValuePair> getEncryptedRegistrationData() {
        List<Pair<String, String>> rawData = registrationData.getData();
        List<BoKeyValuePair> encryptedData = new ArrayList<>();

        for (Pair<String, String> pair : rawData) {
            BoKeyValuePair encryptedPair = new BoKeyValuePair();

            encryptedPair.setKey(pair.first);
            encryptedPair.setValue(encryptValue(pair.second));

            encryptedData.add(encryptedPair);
        }

        // An empty data list gives an empty result.
        return encryptedData;
    }
}
