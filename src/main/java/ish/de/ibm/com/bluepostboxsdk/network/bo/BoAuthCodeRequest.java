package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

/**
 * We use the auth code request in order to retrieve the transformed auth code
 */
public class BoAuthCodeRequest {

    //region Variables

    @SerializedName("token")
    private BoToken token;

    /**
     * Only token, clientID and appIdentifier are serialized. This class does not extend
     * BoBaseRequestParams, so the shared app and device fields are not added.
     */
    @SerializedName("clientID")
    private String clientID;

    @SerializedName("appIdentifier")
    private String appIdentifier;

    //endregion

    //region Getters

    public String getAppIdentifier() {
        return appIdentifier;
    }

    public String getClientID() {
        return clientID;
    }

    public BoToken getToken() {
        return token;
    }

    //endregion

    //region Setters
    public void setAppIdentifier(String appIdentifier) {
        this.appIdentifier = appIdentifier;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public void setToken(BoToken token) {
        this.token = token;
    }


    //endregion
}
