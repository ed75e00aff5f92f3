/*
 * Pairs a provider ID with a client ID as a Serializable, Gson-mapped value with plain getters and
 * setters and no checks on either field.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BoDeregistration implements Serializable {

    @SerializedName("clientID")
    private String clientID;

    @SerializedName("providerID")
    private String providerID;

    public String getClientID() {
        return clientID;
    }

    public String getProviderID() {
        return providerID;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public void setProviderID(String providerID) {
        this.providerID = providerID;
    }

}
