/*
 * Serializable Gson model reporting a status code for one registration, keyed by provider ID and
 * registration correlation ID. It only stores and returns what JSON binding or the setters supply.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BoRegistrationStatus implements Serializable {

    @SerializedName("providerID")
    private String providerID;

    @SerializedName("registrationCorrelationID")
    private String registrationCorrelationID;

    /**
     * status is a primitive int, so a JSON reply without "status" reads as 0, which cannot be told
     * apart from an explicit 0.
     */
    @SerializedName("status")
    private int status;

    public BoRegistrationStatus() {
    }

    public String getProviderID() {
        return providerID;
    }

    public String getRegistrationCorrelationID() {
        return registrationCorrelationID;
    }

    public int getStatus() {
        return status;
    }

    public void setProviderID(String providerID) {
        this.providerID = providerID;
    }

    public void setRegistrationCorrelationID(String registrationCorrelationID) {
        this.registrationCorrelationID = registrationCorrelationID;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
