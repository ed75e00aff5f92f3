/*
 * Request body asking the server to resend a verification code, built by the caller through
 * setters and serialized by Gson with keys from @SerializedName. On top of BoBaseRequestParams it
 * names the client, correlation, device token, provider, push type and a process number.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

public class BoResendVerificationCodeRequest extends BoBaseRequestParams {

    @SerializedName("clientID")
    private String clientID;

    @SerializedName("correlationID")
    private String correlationID;

    @SerializedName("deviceToken")
    private String deviceToken;

    /**
     * process and pushType are primitive ints, so Gson writes them as 0 when they were never set.
     */
    @SerializedName("process")
    private int process;

    @SerializedName("providerID")
    private String providerID;

    @SerializedName("pushType")
    private int pushType;

    /**
     * Passes null to the inherited setRequestType at construction, so any request type a caller
     * wants has to be set afterwards.
     */
    public BoResendVerificationCodeRequest() {
        super.setRequestType(null);
    }

    public String getClientID() {
        return clientID;
    }

    public String getCorrelationID() {
        return correlationID;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public int getProcess() {
        return process;
    }

    public String getProviderID() {
        return providerID;
    }

    public int getPushType() {
        return pushType;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public void setCorrelationID(String correlationID) {
        this.correlationID = correlationID;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setProcess(int process) {
        this.process = process;
    }

    public void setProviderID(String providerID) {
        this.providerID = providerID;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }
}
