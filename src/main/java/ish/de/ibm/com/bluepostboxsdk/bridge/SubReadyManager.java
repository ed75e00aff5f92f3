/*
 * Sends a "sub ready" request to the server on a background task and stops further sends after the
 * server acknowledges it. callSubReadyRequest refuses to start if a task named "sub_ready_request"
 * is already running, then asks canSendSubReadyRequest whether sending is permitted. With secured
 * OAuth, sending needs a live MQTT connection and a persisted allowed flag. On the background
 * thread the task checks SDK initialization and connectivity, requires a completed default
 * registration and authentication data, and posts the provider and client IDs with a bearer token
 * through the Retrofit client. A zero return code clears the persisted flag, so later calls in
 * secured mode are skipped until the flag is set again.
 */
package ish.de.ibm.com.bluepostboxsdk.bridge;

import android.os.AsyncTask;

import ish.de.ibm.com.bluepostboxsdk.BpbConfig;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.AuthenticationData;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.mqtt2.MqttClientManager;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoSubReadyResponse;
import ish.de.ibm.com.bluepostboxsdk.network.http.retrofit.BpbRetrofitClient;
import ish.de.ibm.com.bluepostboxsdk.network.manager.AuthenticationManager;
import ish.de.ibm.com.bluepostboxsdk.network.requests.subReady.SubReadyRequest;
import ish.de.ibm.com.bluepostboxsdk.network.requests.subReady.SubReadyResponse;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * SubReady manager to handle all subReady request. The register state is checked first before doing anything.
 */
public class SubReadyManager extends BridgeBase {

    private static final String logTag = SubReadyManager.class.getSimpleName();

    /**
     * Returns the single shared instance; the holder class is loaded on the first call, so the
     * manager is constructed only once.
     */
    public static synchronized SubReadyManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Without secured OAuth the answer is always true. With it, the MQTT connection must report
     * connected and the stored flag must be true. Example: secured mode with a connected client
     * but the flag false gives false.
     */
    private boolean canSendSubReadyRequest() {
        boolean canSendSubReadyRequest = false;
        // without secured oauth
        if (!BpbConfig.useSecuredOauth()) {
            canSendSubReadyRequest = true;
            // with secured oauth and mqtt connection is still alive
        } else if (BpbConfig.useSecuredOauth() && MqttClientManager.getInstance().getConnectionState().isConnected() && SharedPreferencesUtil.getInstance().getSubReadyRequestAllowed()) {
            canSendSubReadyRequest = true;
        }
        return canSendSubReadyRequest;
    }

    /**
     * Sends the sub ready request in the background for the default registration, if allowed.
     */
    public void callSubReadyRequest() {
        // The task name serves as a de-duplication key, so a second call while one is in progress
        // only logs a warning.
        if (BluePostBoxTask.containsTask("sub_ready_request")) {
            LoggingUtil.warn(logTag, ".callSubReadyRequest ALREADY IN PROGRESS");
            return;
        }

        // When sending is not allowed, nothing is scheduled and no result callback runs.
        if (canSendSubReadyRequest()) {
            BluePostBoxTask task = new BluePostBoxTask("sub_ready_request", new IBackgroundExecutor() {
                public BoSubReadyResponse performSubReadyRequest() throws IOException {
                    LoggingUtil.debug(logTag, ".callSubReadyRequest() execution entered");
                    BoSubReadyResponse result = null;

                    // If either check returns false, result stays null and the task ends without
                    // any network call.
                    if (checkSDKInitialization() && checkInternetAndMqttConnection()) {
                        final RegistrationStatus registrationStatus = RegistrationBridge.getInstance().fetchDefaultRegistration();
                        // A null or incomplete default registration ends the task quietly with a
                        // null result, not an error.
                        if (registrationStatus == null || !registrationStatus.isCompleted()) {
                            LoggingUtil.info(logTag, ".default registration is null or not completed .callSubReadyRequest() execution interrupted");
                            return result;
                        }

                        // Authentication data retriever
                        AuthenticationData authenticationData = AuthenticationManager.getInstance().getAuthenticationData();
                        if (authenticationData == null) {
                            // Missing authentication data is raised as an exception rather than
                            // returned, so the task ends with an error instead of a null result.
                            throw BluePostBoxError.authenticationDataNotFoundException();
                        }

                        // retrofit client
                        final BpbRetrofitClient bpbRetrofitClient = BpbRetrofitClient.INSTANCE;
                        final SubReadyResponse retrofit = bpbRetrofitClient.getClient(SubReadyResponse.class);

                        // fire subready request
                        final SubReadyRequest subReadyRequest = new SubReadyRequest(registrationStatus.getProviderId(), registrationStatus.getClientId());
                        // execute() performs the HTTP call synchronously, which this method can do
                        // because it runs on the background executor.
                        final Call<BoSubReadyResponse> command = retrofit.postSubReadyRequest("Bearer " + authenticationData.getAccessToken(), subReadyRequest.buildRequest());
                        final Response<BoSubReadyResponse> response = command.execute();

                        // Only a body with return code 0 counts as success. Clearing the allowed
                        // flag then makes canSendSubReadyRequest return false in secured mode.
                        if (response.body() != null && response.body().getReturnCode() == 0) {
                            SharedPreferencesUtil.getInstance().setSubReadyRequestAllowed(false);
                            LoggingUtil.debug(logTag, ".callSubReadyRequest() result OK");
                        } else if (response.errorBody() != null) {
                            final String rawData = response.errorBody().string();
                            throw BluePostBoxError.unexpectedError(rawData, 0, null);
                        }

                        // Null when the response carried no body and no error body.
                        result = response.body();
                    }

                    return result;
                }

                @Override
                public Object executeInBackground() throws Exception {
                    return performSubReadyRequest();
                }

                @Override
                public void onReceiveResult(BluePostBoxTaskResponse response) {
                    boolean success = response != null;
                    boolean failure = response.getError() != null;

                    // Only errors are logged; a successful result is not passed on anywhere.
                    if (success & failure) {
                        LoggingUtil.error(logTag, ".callSubReadyRequest() error occured: " + response.getError().getMessage());
                    }
                }
            });

            // The shared thread pool lets this task run alongside other background tasks.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Holds the lazily initialized singleton used by getInstance.
     */
    private static class SingletonHolder {
        private static final SubReadyManager INSTANCE = new SubReadyManager();
    }
}
