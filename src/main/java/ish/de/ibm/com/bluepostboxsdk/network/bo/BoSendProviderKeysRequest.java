/*
 * Request body that sends a key pair for one registration, carrying client and provider IDs,
 * public and private key strings, a push type and the registration correlation ID. The caller
 * fills it with setters and Gson serializes it under the annotated keys; no value is checked or
 * derived.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

public class BoSendProviderKeysRequest extends BoBaseRequestParams {

    @SerializedName("clientID")
    private String clientID;

    @SerializedName("privateKey")
    private String privateKey;

    @SerializedName("providerID")
    private String providerID;

    @SerializedName("publicKey")
    private String publicKey;

    /**
     * pushType is a primitive int, so it is serialized as 0 when never set, while the String
     * fields stay null until set.
     */
    @SerializedName("pushType")
    private int pushType;

    @SerializedName("registrationCorrelationID")
    private String registrationCorrelationID;

    public String getClientID() {
        return clientID;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public String getProviderID() {
        return providerID;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public int getPushType() {
        return pushType;
    }

    public String getRegistrationCorrelationID() {
        return registrationCorrelationID;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public void setProviderID(String providerID) {
        this.providerID = providerID;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    public void setRegistrationCorrelationID(String registrationCorrelationID) {
        this.registrationCorrelationID = registrationCorrelationID;
    }
}
