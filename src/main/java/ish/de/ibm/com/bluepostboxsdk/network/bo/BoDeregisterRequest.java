/*
 * Builds a deregistration request for one provider and client, carrying a correlation ID and the
 * deleteData flag under the keys in the SerializedName annotations.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

public class BoDeregisterRequest extends BoBaseRequestParams {

    @SerializedName("clientID")
    private String clientID;

    @SerializedName("correlationID")
    private String correlationID;

    /**
     * Primitive boolean, so it is sent as false unless setDeleteData(true) is called.
     */
    @SerializedName("deleteData")
    private boolean deleteData;

    @SerializedName("providerID")
    private String providerID;

    public BoDeregisterRequest() {
        // Java runs the base constructor first, so the null set below overrides any request type
        // that constructor assigned.
        super();
        // This request is sent without a request type.
        super.setRequestType(null);
    }

    public String getClientID() {
        return clientID;
    }

    public String getCorrelationID() {
        return correlationID;
    }

    public String getProviderID() {
        return providerID;
    }

    public boolean isDeleteData() {
        return deleteData;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public void setCorrelationID(String correlationID) {
        this.correlationID = correlationID;
    }

    public void setDeleteData(boolean deleteData) {
        this.deleteData = deleteData;
    }

    public void setProviderID(String providerID) {
        this.providerID = providerID;
    }

}
