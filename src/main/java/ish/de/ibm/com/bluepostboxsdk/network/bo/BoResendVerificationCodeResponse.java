/*
 * Serializable Gson model of the reply to a resend-verification-code request, holding identifiers,
 * the retries left, the new code's expiry date and a hint. The Java fields use an "Id" spelling
 * while the JSON keys use "ID"; only the @SerializedName annotations link them.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BoResendVerificationCodeResponse extends BoBaseResponse implements Serializable {

    @SerializedName("clientID")
    private String clientId;

    @SerializedName("correlationID")
    private String correlationId;

    @SerializedName("providerID")
    private String providerId;

    /**
     * retriesLeftCount is a boxed Integer, so it is null when the reply omits it. This field and
     * the two after it have no setters and are filled only through Gson.
     */
    @SerializedName("retriesLeftCount")
    private Integer retriesLeftCount;

    @SerializedName("verificationCodeExpiryDate")
    private String verificationCodeExpiryDate;

    @SerializedName("verificationCodeHint")
    private String verificationCodeHint;

    public BoResendVerificationCodeResponse() {
    }

    public String getClientId() {
        return clientId;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public String getProviderId() {
        return providerId;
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

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }
}
