/*
 * Static handlers for access-token and refresh-token replies. Both reject a null reply and run the
 * blacklist check. On return code 0 they store the authentication data, stamped with an expiry
 * time parsed from the ISO 8601 expiry string, and clear the invalid-refresh-token flag. They
 * differ on failure. An access-token reply throws on any non-zero code. A refresh-token reply with
 * code 401 instead marks the refresh token invalid and asks for a new access token.
 */
package ish.de.ibm.com.bluepostboxsdk.network.receivers.token;

import ish.de.ibm.com.bluepostboxsdk.bridge.AuthTokenBridge;
import ish.de.ibm.com.bluepostboxsdk.authentication.AuthenticationDao;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoRefreshTokenResponse;
import ish.de.ibm.com.bluepostboxsdk.network.manager.NetworkUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.DateUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.io.IOException;

public class AuthenticationTokenReceiver {
    private static final String TAG = AuthenticationTokenReceiver.class.getSimpleName();

    public static void processAccessTokenMessage(BoRefreshTokenResponse response) {
        validateTokenResponse(response);
        NetworkUtils.checkBlackList(response);
        if (response.getReturnCode() != 0) {
            throw BluePostBoxError.serverError(response.getReturnMessage(), response.getReturnCode());
        }
        saveAuthenticationData(response);
        LoggingUtil.debug(TAG, ".processAccessTokenMessage() success");
    }

    public static void processRefreshTokenMessage(BoRefreshTokenResponse response) throws IOException {
        validateTokenResponse(response);
        NetworkUtils.checkBlackList(response);
        if (response.getReturnCode() != 0) {
            // Only 401 takes this path. Any other non-zero code, such as 500, throws a server
            // error.
            if (response.getReturnCode() == 401) {
                SharedPreferencesUtil.getInstance().setIsRefreshTokenInvalid(true);
                AuthTokenBridge.getInstance().requestAccessToken();
            } else {
                throw BluePostBoxError.serverError(response.getReturnMessage(), response.getReturnCode());
            }
        } else {
            saveAuthenticationData(response);
        }
        // This also logs after the 401 path, even though nothing was saved.
        LoggingUtil.debug(TAG, ".processRefreshTokenResponse() success");
    }

    /**
     * Both checks run before anything is written, so a missing object or expiry string saves
     * nothing. The expiry timestamp is set on the response's own authentication object before it
     * is saved.
     */
    private static void saveAuthenticationData(BoRefreshTokenResponse response) {
        if (response.getAuthenticationData() == null) {
            throw BluePostBoxError.authenticationDataNotFoundException();
        }
        if (StrUtils.isNullOrEmpty(response.getAccessTokenExpiryDate())) {
            throw BluePostBoxError.illegalArgumentException("Access token ExpiryDate IS NULL");
        }
        response.getAuthenticationData().setExpiryTimestamp(DateUtils.getTimeFromISO8601(response.getAccessTokenExpiryDate()));
        AuthenticationDao.getInstance().save(response.getAuthenticationData());
        SharedPreferencesUtil.getInstance().setIsRefreshTokenInvalid(false);
    }

    /**
     * Only a null reply is rejected here. Field-level checks happen in saveAuthenticationData.
     */
    private static void validateTokenResponse(BoRefreshTokenResponse response) {
        if (response == null) throw BluePostBoxError.missingRefreshTokenResponseError();
    }
}
