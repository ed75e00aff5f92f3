/*
 * Gson model of the reply to a token refresh. The JSON key "accessToken" is bound to a nested
 * AuthenticationData object rather than a string, next to an expiry date and a correlation ID.
 * Getters are its only accessors, so values come only from JSON binding.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.model.AuthenticationData;

import java.io.Serializable;

public class BoRefreshTokenResponse extends BoBaseResponse implements Serializable {

    @SerializedName("accessTokenExpiryDate")
    private String accessTokenExpiryDate;

    @SerializedName("accessToken")
    private AuthenticationData authenticationData;

    @SerializedName("correlationID")
    private String correlationID;

    public String getAccessTokenExpiryDate() {
        return accessTokenExpiryDate;
    }

    public AuthenticationData getAuthenticationData() {
        return authenticationData;
    }

    public String getCorrelationID() {
        return correlationID;
    }
}
