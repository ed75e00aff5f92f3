package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

/**
 * A simple object that will be used for creating an access token for the given provider.
 */
public class BoAccessTokenRequest extends BoBaseRequestParams {

    //region Variables

    @SerializedName("correlationID")
    private String correlationID;

    /**
     * Sent as a plain string; this class does not compute or check the hash.
     */
    @SerializedName("registrationDataHash")
    private String registrationDataHash;

    @SerializedName("clientID")
    private String clientID;

    @SerializedName("providerID")
    private String providerID;

    //endregion

    //region Constructors

    /**
     * The request type needs to be sent as null for this class
     */
    public BoAccessTokenRequest() {
        super();
        // This overrides the inherited default requestType of 2. Gson omits null fields by
        // default, so the requestType key is absent from this request's JSON.
        setRequestType(null);
    }

    //endregion

    //region Getters
    public String getClientID() {
        return clientID;
    }

    public String getCorrelationID() {
        return correlationID;
    }

    public String getProviderID() {
        return providerID;
    }

    public String getRegistrationDataHash() {
        return registrationDataHash;
    }

    //endregion

    //region Setters
    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public void setCorrelationID(String correlationID) {
        this.correlationID = correlationID;
    }

    public void setProviderID(String providerID) {
        this.providerID = providerID;
    }

    public void setRegistrationDataHash(String registrationDataHash) {
        this.registrationDataHash = registrationDataHash;
    }

    //endregion

}
