/*
 * Serializable Gson model naming one registration by its client ID, provider ID, correlation ID
 * and registration-data hash. It holds no logic: values arrive through JSON binding or the setters
 * and are returned unchanged, and any key missing from the JSON stays null.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BoRegistrationInfo implements Serializable {

    @SerializedName("clientID")
    private String clientID;

    @SerializedName("providerID")
    private String providerID;

    @SerializedName("registrationCorrelationID")
    private String registrationCorrelationID;

    @SerializedName("registrationDataHash")
    private String registrationDataHash;

    /**
     * The explicit no-argument constructor sets nothing, so a new instance starts with all four
     * fields null until Gson or the setters fill them.
     */
    public BoRegistrationInfo() {
    }

    public String getClientID() {
        return clientID;
    }

    public String getProviderID() {
        return providerID;
    }

    public String getRegistrationCorrelationID() {
        return registrationCorrelationID;
    }

    public String getRegistrationDataHash() {
        return registrationDataHash;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public void setProviderID(String providerID) {
        this.providerID = providerID;
    }

    public void setRegistrationCorrelationID(String registrationCorrelationID) {
        this.registrationCorrelationID = registrationCorrelationID;
    }

    public void setRegistrationDataHash(String registrationDataHash) {
        this.registrationDataHash = registrationDataHash;
    }
}
