/*
 * Carries the reply to a registration-verification request, with JSON keys mapped by
 * @SerializedName onto fields added to BoBaseResponse. It implements Serializable so the object
 * can be passed in Java-serialized form. Apart from the accessors, existsPublicAndPrivateKeys
 * tells callers whether the reply brought both keys.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.io.Serializable;
import java.util.List;

public class BoVerifyRegistrationResponse extends BoBaseResponse implements Serializable
{
    /**
     * An Integer rather than an int, so a reply without this key leaves it null instead of 0, and
     * callers must check for null before unboxing it.
     */
    @SerializedName("retriesLeftCount")
    private Integer retriesLeftCount;

    @SerializedName("registrationCorrelationID")
    private String registrationCorrelationID;

    @SerializedName("verificationDataHashForApp")
    private String verificationDataHashForApp;

    @SerializedName("clientKey")
    private String clientKey;

    @SerializedName("publicKey")
    private String publicKey;

    @SerializedName("privateKey")
    private String privateKey;

    @SerializedName("features")
    private List<BoFeature> features;

    /**
     * Returns true only when StrUtils.isNullOrEmpty is false for both keys, so one missing key
     * gives false; for example, a set publicKey with a null privateKey returns false. It reads
     * through the getters, so a subclass that overrides them changes the result.
     */
    public boolean existsPublicAndPrivateKeys()
    {
        return ((!StrUtils.isNullOrEmpty(getPublicKey())) && (!StrUtils.isNullOrEmpty(getPrivateKey())));
    }

    public String getClientKey()
    {
        return clientKey;
    }

    public List<BoFeature> getFeatures()
    {
        return features;
    }

    public String getPrivateKey()
    {
        return privateKey;
    }

    public String getPublicKey()
    {
        return publicKey;
    }

    public String getRegistrationCorrelationID()
    {
        return registrationCorrelationID;
    }

    public Integer getRetriesLeftCount()
    {
        return retriesLeftCount;
    }

    public String getVerificationDataHashForApp()
    {
        return verificationDataHashForApp;
    }

    public void setClientKey(String clientKey)
    {
        this.clientKey = clientKey;
    }

    public void setFeatures(List<BoFeature> features)
    {
        this.features = features;
    }

    public void setPrivateKey(String privateKey)
    {
        this.privateKey = privateKey;
    }

    public void setPublicKey(String publicKey)
    {
        this.publicKey = publicKey;
    }

    public void setRegistrationCorrelationID(String registrationCorrelationID)
    {
        this.registrationCorrelationID = registrationCorrelationID;
    }

    public void setRetriesLeftCount(Integer retriesLeftCount)
    {
        this.retriesLeftCount = retriesLeftCount;
    }

    public void setVerificationDataHashForApp(String verificationDataHashForApp)
    {
        this.verificationDataHashForApp = verificationDataHashForApp;
    }
}
