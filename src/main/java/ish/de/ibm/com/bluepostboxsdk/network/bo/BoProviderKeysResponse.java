/*
 * Gson-mapped reply holding a provider's public and private key strings and the registration
 * correlation ID.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class BoProviderKeysResponse extends BoBaseResponse {

    @SerializedName("privateKey")
    private String privateKey;

    @SerializedName("publicKey")
    private String publicKey;

    @SerializedName("registrationCorrelationID")
    private String registrationCorrelationID;

    /**
     * Reads both keys through the getters and returns true only when StrUtils.isNullOrEmpty
     * reports false for both; the && stops early, so the private key is not checked once the
     * public key has already failed.
     */
    public boolean existsPublicAndPrivateKeys() {
        return !StrUtils.isNullOrEmpty(getPublicKey()) && !StrUtils.isNullOrEmpty(getPrivateKey());
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getRegistrationCorrelationID() {
        return registrationCorrelationID;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void setRegistrationCorrelationID(String registrationCorrelationID) {
        this.registrationCorrelationID = registrationCorrelationID;
    }
}
