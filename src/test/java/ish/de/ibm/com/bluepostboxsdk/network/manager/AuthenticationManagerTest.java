/*
 * Checks token handling against the test rig that BpbRig provides. After registering, the stored
 * access token is made to expire, optionally with the refresh token replaced by "refused". The
 * MQTT connection is then dropped for OAuth, and the test waits until the SDK is connected again
 * with valid authentication data and a different access token. A third test asks the SDK for an
 * auth code through its callback and compares the returned client id with the registration's.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.BpbRig;
import ish.de.ibm.com.bluepostboxsdk.authentication.AuthenticationDao;
import ish.de.ibm.com.bluepostboxsdk.client.AuthCodeCallback;
import ish.de.ibm.com.bluepostboxsdk.model.AuthenticationData;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoAuthCodeResponse;

import org.junit.Test;

public class AuthenticationManagerTest extends BpbRig {
    /** Lets the stored token expire, its refresh token refused if asked, and reconnects as after a registration. */
    private static void reconnectWithExpiredToken(boolean refusedRefreshToken) throws Exception {
        BpbRig.register();
        AuthenticationData stored = AuthenticationManager.getInstance().getAuthenticationData();
        // An expiry of the current moment is already past when the reconnect checks it, so the SDK
        // has to obtain a new token.
        stored.setExpiryTimestamp(System.currentTimeMillis());
        if (refusedRefreshToken) {
            stored.setRefreshToken("refused");
        }
        // Both edits are saved before disconnecting, so they are in place in the stored data when
        // the reconnect starts.
        AuthenticationDao.getInstance().save(stored);
        MqttManager.getInstance().disconnectForOAuth();
        BpbRig.await("a new token and the connection", () -> MqttManager.getInstance().isMqttConnected()
                && AuthenticationManager.getInstance().isAuthenticationDataValid(AuthenticationManager.getInstance().getAuthenticationData()));
        // stored still holds the old access token, so an unchanged token after the wait would mean
        // no new token was obtained.
        assertNotEquals(stored.getAccessToken(), AuthenticationManager.getInstance().getAuthenticationData().getAccessToken());
    }

    @Test
    public void refreshesAnExpiredTokenBeforeReconnecting() throws Exception {
        reconnectWithExpiredToken(false);
    }

    @Test
    public void recoversTheTokenWhenTheRefreshTokenIsRefused() throws Exception {
        reconnectWithExpiredToken(true);
    }

    @Test
    public void getsAnAuthCodeForTheToken() throws Exception {
        BpbRig.register();
        BpbRig.Outcome<BoAuthCodeResponse> code = new BpbRig.Outcome<>();
        BluePostBoxSDK.getInstance().getAuthCode(code.callback(AuthCodeCallback.class));
        // await returns the callback's body, and the same body stays in code.body for the next
        // assertion.
        assertEquals(BpbRig.register().getClientId(), code.await("auth code").getClientID());
        assertNotNull(code.body.getAuthCode());
    }
}
