package ish.de.ibm.com.bluepostboxsdk.network.manager;

import ish.de.ibm.com.bluepostboxsdk.authentication.AuthenticationDao;
import ish.de.ibm.com.bluepostboxsdk.model.AuthenticationData;
import ish.de.ibm.com.bluepostboxsdk.utils.Constants;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handles requests for authentication data and parsing of such data.
 */
public class AuthenticationManager {

    private static final String TAG = AuthenticationManager.class.getSimpleName();

    private static AuthenticationManager instance;

    /**
     * Lazy singleton. Being synchronized, concurrent first calls still create only one instance.
     */
    public synchronized static AuthenticationManager getInstance() {
        if (instance == null) {
            instance = new AuthenticationManager();
        }

        return instance;
    }

    /**
     * Retrieves the authentication info
     *
     * @return AuthenticationData instance
     */
    public AuthenticationData getAuthenticationData() {
        // Reads the latest stored record from AuthenticationDao on every call. Nothing is cached
        // here.
        return AuthenticationDao.getInstance().getLatest();
    }

    /**
     * Return the basic OAuth params as a JSON string
     */
    public String getOAuthPassword() {
        // Builds {"access_token", "expires_in", "refresh_token"}. If a put throws, the error is
        // logged and the object built so far is returned.
        JSONObject inner = new JSONObject();

        AuthenticationData authData = AuthenticationManager.getInstance().getAuthenticationData();

        try {
            inner.put("access_token", authData.getAccessToken());
            inner.put("expires_in", authData.getExpiresIn());
            inner.put("refresh_token", authData.getRefreshToken());

        } catch (JSONException e) {
            LoggingUtil.error(TAG, "Exception occurred when converting authentication data to JSON: "
                    + e.getMessage());
        }

        return inner.toString();
    }

    /**
     * Validates the Auth data
     *
     * @param data The input AuthenticationData object
     * @return true if the auth data is valid. false otherwise
     */
    boolean isAuthenticationDataValid(AuthenticationData data) {
        //check if the access token needs to be refreshed.
        long diff;

        // Valid only while the token has at least ACCESS_TOKEN_VALIDITY_CHECK ms left. For
        // example, with a check value of 60000 and expiry 30000 ms away, the result is false.
        // Expired tokens also give false.
        boolean result = false;
        diff = data.getExpiryTimestamp() - System.currentTimeMillis();
        if (diff > 0) {
            if (diff >= Constants.ACCESS_TOKEN_VALIDITY_CHECK)
                result = true;
        }

        LoggingUtil.debug(TAG, ".isAuthenticationDataValid() -returns " + result);
        return result;
    }
}
