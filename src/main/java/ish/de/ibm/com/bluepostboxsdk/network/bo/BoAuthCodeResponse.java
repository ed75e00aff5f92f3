package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

/**
 * Class use to map the resulted data of a call to Auth code.
 */
public class BoAuthCodeResponse extends BoBaseResponse {

    //region Variables

    @SerializedName("clientID")
    private String clientID;

    @SerializedName("authCode")
    private String authCode;

    //endregion

    //region public methods

    public String getAuthCode() {
        return authCode;
    }

    public String getClientID() {
        return clientID;
    }

    /**
     * @return true if the given return code marks an invalid token.
     */
    public boolean isInvalidToken(int returnCode) {
        // Tests the argument, not this response's own returnCode. Only 401 counts as an invalid
        // token.
        return returnCode == 401;
    }

    @Override
    public String toString() {
        // The output includes the return code, the return message and the auth code value.
        return StrUtils.getString(
                getClass().getSimpleName(),
                " Return code: " + getReturnCode() + "; Return message: " + getReturnMessage(),
                "; Auth code:" + getAuthCode());
    }
    //endregion
}
