/*
 * Holds what Gson reads from a token response, mapping the snake_case JSON keys onto fields beside
 * the inherited local id; every value is read and replaced through plain getters and setters.
 */
package ish.de.ibm.com.bluepostboxsdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The OAuth token pair the server issues; expiryTimestamp (epoch ms) is set locally from the
 * response's expiry date.
 */
public class AuthenticationData extends BaseIdentity {
    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("refresh_token")
    private String refreshToken;

    /**
     * A missing expires_in key leaves this at 0.
     */
    @SerializedName("expires_in")
    private int expiresIn;

    @Expose(serialize = false, deserialize = false)
    private long expiryTimestamp;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    public long getExpiryTimestamp() {
        return expiryTimestamp;
    }

    public void setExpiryTimestamp(long expiryTimestamp) {
        this.expiryTimestamp = expiryTimestamp;
    }
}
