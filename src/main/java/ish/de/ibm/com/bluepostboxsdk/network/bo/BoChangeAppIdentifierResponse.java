package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.model.AuthenticationData;

import java.io.Serializable;

/**
 * This package is used to represent the response from the backend after the app ID is changed.
 */
public class BoChangeAppIdentifierResponse extends BoBaseResponse implements Serializable {

    // region Variables
    @SerializedName("accessToken")
    private AuthenticationData accessToken;

    /**
     * The expiry date stays a raw string and is not parsed here.
     */
    @SerializedName("accessTokenExpiryDate")
    private String accessTokenExpiryDate;

    @SerializedName("correlationID")
    private String correlationID;
    //endregion

    //region Getters
    public AuthenticationData getAccessToken() {
        // This class has no setters; its fields are filled only by Gson from the response.
        return accessToken;
    }

    public String getAccessTokenExpiryDate() {
        return accessTokenExpiryDate;
    }

    public String getCorrelationID() {
        return correlationID;
    }
    //endregion
}
