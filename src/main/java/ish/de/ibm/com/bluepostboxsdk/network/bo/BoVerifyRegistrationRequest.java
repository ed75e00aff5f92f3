/*
 * Holds the body of a registration-verification request as a plain bean that adds its own fields
 * to those of BoBaseRequestParams. Each field is tied to a JSON key through Gson's
 * @SerializedName, and the getters and setters only read and store values without checks. The
 * caller fills the fields through the setters before the object is turned into JSON.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BoVerifyRegistrationRequest extends BoBaseRequestParams {

    /**
     * The annotation string, not the Java field name, fixes the JSON key, so a field can be
     * renamed without changing the wire format as long as its annotation string stays the same.
     */
    @SerializedName("registrationCorrelationID")
    private String registrationCorrelationID;

    @SerializedName("publicKey")
    private String publicKey;

    @SerializedName("encryptionPublicKeyHash")
    private String encryptionPublicKeyHash;

    /**
     * The setter stores the caller's list itself and the getter hands back that same list, so
     * later changes to it show up in this request.
     */
    @SerializedName("verificationData")
    private List<BoKeyValuePair> verificationData;

    @SerializedName("verificationDataHashForProvider")
    private String verificationDataHashForProvider;

    @SerializedName("sessionKey")
    private String sessionKey;

    /**
     * templateID, pushType and registrationID are primitive ints, so a field never set holds 0,
     * while the String and list fields hold null until set.
     */
    @SerializedName("templateID")
    private int templateID;

    @SerializedName("providerID")
    private String providerID;

    @SerializedName("pushType")
    private int pushType;

    @SerializedName("registrationID")
    private int registrationID;

    @SerializedName("clientID")
    private String clientID;


    public String getClientID() {
        return clientID;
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

    public int getRegistrationID() {
        return registrationID;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public int getTemplateID() {
        return templateID;
    }

    public List<BoKeyValuePair> getVerificationData() {
        return verificationData;
    }

    public String getVerificationDataHashForProvider() {
        return verificationDataHashForProvider;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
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

    public void setRegistrationID(int registrationID) {
        this.registrationID = registrationID;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setTemplateID(int templateID) {
        this.templateID = templateID;
    }

    public void setVerificationData(List<BoKeyValuePair> verificationData) {
        this.verificationData = verificationData;
    }

    public void setVerificationDataHashForProvider(String verificationDataHashForProvider) {
        this.verificationDataHashForProvider = verificationDataHashForProvider;
    }
}
