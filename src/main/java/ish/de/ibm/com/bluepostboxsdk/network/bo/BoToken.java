/*
 * Immutable pair of access and refresh tokens that Gson writes under the names access_token and
 * refresh_token; the getters return the constructor's arguments unchanged, null included.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The token pair sent with a getAuthCode request.
 */
public class BoToken implements Serializable {

    @SerializedName("access_token")
    private final String accessToken;

    @SerializedName("refresh_token")
    private final String refreshToken;

    public BoToken(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public String getAccess_token() {
        return accessToken;
    }

    public String getRefresh_token() {
        return refreshToken;
    }
}
