/*
 * Gson-bound reply to a registration call, carrying credentials, key material, feature data and
 * verification-code details. Besides plain accessors it offers three boolean checks built on
 * StrUtils.isNullOrEmpty: whether a client key came back, whether both key strings came back, and
 * whether a second verification step is needed. Most fields have setters, so the object can also
 * be filled or changed in code. The expiry dates and the retry count have only getters.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.model.AuthenticationData;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.io.Serializable;
import java.util.List;

public class BoRegisterResponse extends BoBaseResponse implements Serializable {

    @SerializedName("accessTokenExpiryDate")
    private String accessTokenExpiryDate;

    /**
     * The JSON key "accessToken" is read as a nested AuthenticationData object, not as a token
     * string.
     */
    @SerializedName("accessToken")
    private AuthenticationData authenticationData;

    @SerializedName("clientID")
    private String clientID;

    @SerializedName("clientKey")
    private String clientKey;

    /**
     * featureStatus and retriesLeftCount are boxed Integers, so a reply that omits them leaves
     * null rather than 0. Callers that unbox them must check for null first.
     */
    @SerializedName("featureStatus")
    private Integer featureStatus;

    @SerializedName("features")
    private List<BoFeature> features;

    @SerializedName("privateKey")
    private String privateKey;

    @SerializedName("publicKey")
    private String publicKey;

    @SerializedName("registrationCorrelationID")
    private String registrationCorrelationID;

    @SerializedName("registrationDataHashForApp")
    private String registrationDataHashForApp;

    @SerializedName("retriesLeftCount")
    private Integer retriesLeftCount;

    @SerializedName("verificationCodeExpiryDate")
    private String verificationCodeExpiryDate;

    @SerializedName("verificationCodeHint")
    private String verificationCodeHint;

    /**
     * True only when clientKey is neither null nor empty, so a clientKey of "" counts as absent.
     */
    public boolean existsClientKey() {
        return !StrUtils.isNullOrEmpty(clientKey);
    }

    /**
     * Reads both keys through their getters and returns true only when both are non-empty. If
     * either is missing, the pair counts as absent; for example, a public key with an empty
     * private key gives false.
     */
    public boolean existsPublicAndPrivateKeys() {
        if (!StrUtils.isNullOrEmpty(getPublicKey()) && !StrUtils.isNullOrEmpty(getPrivateKey())) {
            return true;
        }
        return false;
    }

    public String getAccessTokenExpiryDate() {
        return accessTokenExpiryDate;
    }

    public AuthenticationData getAuthenticationData() {
        return authenticationData;
    }

    public String getClientID() {
        return clientID;
    }

    public String getClientKey() {
        return clientKey;
    }

    public Integer getFeatureStatus() {
        return featureStatus;
    }

    public List<BoFeature> getFeatures() {
        return features;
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

    public String getRegistrationDataHashForApp() {
        return registrationDataHashForApp;
    }

    public Integer getRetriesLeftCount() {
        return retriesLeftCount;
    }

    public String getVerificationCodeExpiryDate() {
        return verificationCodeExpiryDate;
    }

    public String getVerificationCodeHint() {
        return verificationCodeHint;
    }

    /**
     * The second step is inferred solely from verificationCodeHint being non-empty.
     * retriesLeftCount and verificationCodeExpiryDate play no part in this decision.
     */
    public boolean isSecondStepRequired() {
        return !StrUtils.isNullOrEmpty(verificationCodeHint);
    }

    public void setAuthenticationData(AuthenticationData authenticationData) {
        this.authenticationData = authenticationData;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public void setClientKey(String clientKey) {
        this.clientKey = clientKey;
    }

    public void setFeatureStatus(Integer featureStatus) {
        this.featureStatus = featureStatus;
    }

    public void setFeatures(List<BoFeature> features) {
        this.features = features;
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

    public void setRegistrationDataHashForApp(String registrationDataHashForApp) {
        this.registrationDataHashForApp = registrationDataHashForApp;
    }

    public void setVerificationCodeHint(String verificationCodeHint) {
        this.verificationCodeHint = verificationCodeHint;
    }
}
