/*
 * Request body for a registration, serialized by Gson; each field's JSON key comes from its
 * @SerializedName annotation, and the class adds only fields, getters and setters on top of
 * BoBaseRequestParams. The caller fills it through setters before sending. Nothing here validates
 * or derives a value, so unset strings and the list stay null and the int fields stay 0.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BoRegisterRequest extends BoBaseRequestParams {

    @SerializedName("deviceToken")
    private String deviceToken;

    @SerializedName("encryptionPublicKeyHash")
    private String encryptionPublicKeyHash;

    @SerializedName("providerID")
    private String providerID;

    @SerializedName("publicKey")
    private String publicKey;

    /**
     * pushType, registrationID and templateID are primitive ints. An unset one is still written as
     * 0 rather than left out, unlike the String and List fields, which Gson omits when null under
     * its default settings.
     */
    @SerializedName("pushType")
    private int pushType;

    @SerializedName("registrationCorrelationID")
    private String registrationCorrelationID;

    /**
     * The list is stored and returned by reference, so changes the caller makes to it after
     * setRegistrationData are seen when the request is serialized.
     */
    @SerializedName("registrationData")
    private List<BoKeyValuePair> registrationData;

    /**
     * Two separate hash strings travel here, one under "registrationDataHash" and one under
     * "registrationDataHashForProvider". This class computes neither; it only carries what the
     * caller sets.
     */
    @SerializedName("registrationDataHash")
    private String registrationDataHash;

    @SerializedName("registrationDataHashForProvider")
    private String registrationDataHashForProvider;

    @SerializedName("registrationID")
    private int registrationID;

    @SerializedName("sessionKey")
    private String sessionKey;

    @SerializedName("templateID")
    private int templateID;

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getEncryptionPublicKeyHash() {
        return encryptionPublicKeyHash;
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

    public List<BoKeyValuePair> getRegistrationData() {
        return registrationData;
    }

    public String getRegistrationDataHash() {
        return registrationDataHash;
    }

    public String getRegistrationDataHashForProvider() {
        return registrationDataHashForProvider;
    }

    public int getRegistrationID() {
        return registrationID;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public int getTemplateID() {
        return templateID;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setEncryptionPublicKeyHash(String encryptionPublicKeyHash) {
        this.encryptionPublicKeyHash = encryptionPublicKeyHash;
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

    public void setRegistrationData(List<BoKeyValuePair> registrationData) {
        this.registrationData = registrationData;
    }

    public void setRegistrationDataHash(String registrationDataHash) {
        this.registrationDataHash = registrationDataHash;
    }

    public void setRegistrationDataHashForProvider(String registrationDataHashForProvider) {
        this.registrationDataHashForProvider = registrationDataHashForProvider;
    }

    public void setRegistrationID(int registrationID) {
        this.registrationID = registrationID;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setTemplateID(int templateID) {
        this.templateID = templateID;
    }
}
