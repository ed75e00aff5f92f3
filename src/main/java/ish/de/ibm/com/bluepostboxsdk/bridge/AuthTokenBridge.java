/*
 * Obtains an authorization code from the server for the default registration and keeps the tokens
 * current. requestAuthCode runs the request in a background task and hands the result to an
 * AuthCodeCallback. When the server answers with an invalid-token code, it marks the refresh token
 * invalid and calls requestAccessToken in the same background run. refreshToken and
 * requestAccessToken make blocking Retrofit calls and pass the response bodies to
 * AuthenticationTokenReceiver, so they belong on a worker thread.
 */
package ish.de.ibm.com.bluepostboxsdk.bridge;

import android.os.AsyncTask;

import ish.de.ibm.com.bluepostboxsdk.client.AuthCodeCallback;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.storage.status.RegistrationStatusDao;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoAuthCodeResponse;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoRefreshTokenResponse;
import ish.de.ibm.com.bluepostboxsdk.network.http.retrofit.BpbRetrofitClient;
import ish.de.ibm.com.bluepostboxsdk.network.manager.AuthenticationManager;
import ish.de.ibm.com.bluepostboxsdk.network.receivers.token.AuthenticationTokenReceiver;
import ish.de.ibm.com.bluepostboxsdk.network.requests.accessToken.AccessTokenRequest;
import ish.de.ibm.com.bluepostboxsdk.network.requests.accessToken.AccessTokenResponse;
import ish.de.ibm.com.bluepostboxsdk.network.requests.authcode.AuthCodeRequest;
import ish.de.ibm.com.bluepostboxsdk.network.requests.authcode.GetAuthCodeResponse;
import ish.de.ibm.com.bluepostboxsdk.network.requests.refreshToken.RefreshTokenRequest;
import ish.de.ibm.com.bluepostboxsdk.network.requests.refreshToken.RefreshTokenResponse;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;

import java.io.IOException;

import retrofit2.Response;

/**
 * Provides authentication-related functionalities
 *
 */

public class AuthTokenBridge extends BridgeBase {
    private static final String TAG = AuthTokenBridge.class.getSimpleName();

    /**
     * Private, so the only instance is the one held by InstanceHolder.
     */
    private AuthTokenBridge() {}

    /**
     * The holder class is initialized on the first call, which creates the instance exactly once;
     * every later call returns that same object.
     */
    public synchronized static AuthTokenBridge getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Request auth code callback
     * @param callback
     * @return
     */
    public BluePostBoxTask requestAuthCode(final AuthCodeCallback callback) {
        // A task already registered under the same ID is returned instead of sending a second
        // auth-code request; the callback of this call is not attached to that task.
        BluePostBoxTask authCodeTask = BluePostBoxTask.getTaskByID("get_auth_code");
        if (authCodeTask != null) {
            LoggingUtil.warn(TAG, ".getAuthCode() ALREADY IN PROGRESS");
            return authCodeTask;
        }

        BluePostBoxTask task = new BluePostBoxTask("get_auth_code", new IBackgroundExecutor() {
            @Override
            public BoAuthCodeResponse executeInBackground() throws IOException {
                LoggingUtil.debug(TAG, ".getAuthCode() execution entered");

                // When a check returns false, the run ends with a null result, which
                // onReceiveResult delivers through onSuccess with a null body unless the task
                // reports an error.
                if (!checkSDKInitialization() || !checkInternetConnection()) {
                    return null;
                }

                RegistrationStatus registrationStatus = RegistrationBridge.getInstance().fetchDefaultRegistration();

                // A missing default registration and an unfinished one each end the task with an
                // error that onReceiveResult passes to callback.onFailure.
                if (registrationStatus == null) {
                    throw BluePostBoxError.noDefaultRegistrationError();
                }

                if (! RegistrationBridge.getInstance().fetchDefaultRegistration().isCompleted()) {
                    throw BluePostBoxError.defaultRegistrationNotCompleted();
                }

                // The request combines the stored app ID, the registration's client ID and the
                // current authentication data.
                AuthCodeRequest authCodeRequest = new AuthCodeRequest(SharedPreferencesUtil.getInstance().getAppId(),
                        registrationStatus.getClientId(), AuthenticationManager.getInstance().getAuthenticationData());

                GetAuthCodeResponse authCodeClient =
                        BpbRetrofitClient.INSTANCE.getClient(GetAuthCodeResponse.class);

                // execute() is Retrofit's synchronous call, so the background thread blocks until
                // the server answers; a network failure surfaces as IOException.
                Response<BoAuthCodeResponse> clientResponse = authCodeClient.postAuthCodeRequest(authCodeRequest.buildRequest()).execute();

                // On an invalid-token return code, the refresh token is flagged invalid and a new
                // access token is fetched synchronously before returning; the original body is
                // still returned to the caller.
                if (clientResponse.body() != null && clientResponse.body().isInvalidToken(clientResponse.body().getReturnCode())) {
                    LoggingUtil.warn(TAG, ".getAuthCode() INVALID TOKEN RETURNED");

                    SharedPreferencesUtil.getInstance().setIsRefreshTokenInvalid(true);
                    AuthTokenBridge.getInstance().requestAccessToken();
                }

                LoggingUtil.debug(TAG, ".getAuthCode() EXECUTION COMPLETED; RESULT:" + ((clientResponse.body() != null) ? clientResponse.body().toString() : "NULL BODY RETURNED"));

                return clientResponse.body();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse response) {
                // Without a callback the result is dropped.
                if (callback == null) {
                    return;
                }

                if (response.getError() != null) {
                    callback.onFailure(response.getError());
                } else {
                    // The body may be null here, for example when a precondition check returned
                    // false or the HTTP call was unsuccessful.
                    ish.de.ibm.com.bluepostboxsdk.client.Response authCodeResponse =
                            new ish.de.ibm.com.bluepostboxsdk.client.Response<>();
                    authCodeResponse.setBody(response.getBody());
                    callback.onSuccess(authCodeResponse);
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    /**
     * Blocks on the network, so call it from a background thread. The body handed to
     * processRefreshTokenMessage is null when the HTTP call is unsuccessful.
     */
    public void refreshToken() throws IOException {
        LoggingUtil.warn(TAG, ".refreshToken() ENTERED");

        RefreshTokenRequest refreshTokenRequest = new RefreshTokenRequest(AuthenticationManager.getInstance().getAuthenticationData());
        RefreshTokenResponse refreshTokenClient = BpbRetrofitClient.INSTANCE.getClient(RefreshTokenResponse.class);

        Response<?> clientResponse = refreshTokenClient.postRefreshTokenRequest(refreshTokenRequest.buildRequest()).execute();

        AuthenticationTokenReceiver.processRefreshTokenMessage((BoRefreshTokenResponse) clientResponse.body());
    }

    public void requestAccessToken() throws IOException {
        LoggingUtil.warn(TAG, ".requestAccessToken() ENTERED");

        // The request is built from the most recent registration status stored by
        // RegistrationStatusDao, not from the default registration used in requestAuthCode.
        AccessTokenRequest accessTokenRequest = new AccessTokenRequest(RegistrationStatusDao.getInstance().findLatest());
        AccessTokenResponse accessTokenClient = BpbRetrofitClient.INSTANCE.getClient(AccessTokenResponse.class);

        Response<?> clientResponse = accessTokenClient.postAccessTokenRequest(accessTokenRequest.buildRequest()).execute();

        AuthenticationTokenReceiver.processAccessTokenMessage((BoRefreshTokenResponse) clientResponse.body());
    }

    private static class InstanceHolder {
        private static final AuthTokenBridge INSTANCE = new AuthTokenBridge();
    }
}
