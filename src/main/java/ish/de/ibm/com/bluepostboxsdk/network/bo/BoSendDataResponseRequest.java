/*
 * Request body that answers an earlier data request with a return code and message, addressed by
 * provider, client and correlation IDs. The public constructor takes the three IDs. The return
 * code and message are set afterwards, and Gson serializes them with the other fields.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

public class BoSendDataResponseRequest extends BoBaseRequestParams {

    //Base Request Parameters
    @SerializedName("providerID")
    protected String providerID;

    @SerializedName("clientID")
    protected String clientID;

    @SerializedName("correlationID")
    protected String correlationID;

    //Response Specific Parameters
    @SerializedName("returnCode")
    private int returnCode;

    @SerializedName("returnMessage")
    private String returnMessage;

    /**
     * The protected no-argument constructor leaves every field unset. The public constructor
     * chains to it through this(), and subclasses may use it too.
     */
    protected BoSendDataResponseRequest() {
    }

    /**
     * Stores the three IDs as given without checking them, so a null argument leaves that ID null.
     */
    public BoSendDataResponseRequest(String providerID, String clientID, String correlationID) {
        this();
        this.providerID = providerID;
        this.clientID = clientID;
        this.correlationID = correlationID;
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

    public int getReturnCode() {
        return returnCode;
    }

    public String getReturnMessage() {
        return returnMessage;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public void setCorrelationID(String correlationID) {
        this.correlationID = correlationID;
    }

    public void setProviderID(String providerID) {
        this.providerID = providerID;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public void setReturnMessage(String returnMessage) {
        this.returnMessage = returnMessage;
    }
}
