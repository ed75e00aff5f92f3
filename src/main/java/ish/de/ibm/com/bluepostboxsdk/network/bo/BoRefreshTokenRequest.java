package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

/**
 * BoRefreshTokenRequest is used to request new tokens with a refresh token.
 */
public class BoRefreshTokenRequest extends BoBaseRequestParams {

	/**
	 * Both fields start null and, under Gson's defaults, are omitted until set.
	 */
	@SerializedName("correlationID")
	private String correlationID;

    @SerializedName("refreshToken")
    private String refreshToken;
    
	public BoRefreshTokenRequest() {
		super();
        // A refresh token request is sent without a request type.
        super.setRequestType(null);
	}
	
    public String getCorrelationID() {
		return correlationID;
	}
    
    public String getRefreshToken() {
        return refreshToken;
    }

    public void setCorrelationID(String correlationID) {
		this.correlationID = correlationID;
	}

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

}
