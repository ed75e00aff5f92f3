/*
 * Starts a web authorization for a provider and reports its outcome to a WebAuthorizationCallback.
 * requestWebAuthorization stores the callback in a field and runs a background task. That task
 * refuses a half-registered default registration before asking AuthorizationManager to send the
 * request, and it reports only failures. The server's answer comes back through
 * onWebAuthorizationResponseReceived, which answers the stored callback, so a later request
 * replaces the callback of an earlier one.
 */
package ish.de.ibm.com.bluepostboxsdk.bridge;

import android.os.AsyncTask;

import ish.de.ibm.com.bluepostboxsdk.bridge.validation.DefaultChecks;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.client.WebAuthorizationCallback;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.network.IWebAuthorizationResponseReceived;
import ish.de.ibm.com.bluepostboxsdk.network.manager.AuthorizationManager;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

/**
 * Provides functionality for web authorization
 */

public class WebAuthorizationBridge extends BridgeBase implements IWebAuthorizationResponseReceived {
    private static final String TAG = WebAuthorizationBridge.class.getSimpleName();
    private WebAuthorizationCallback webAuthorizationCallback;

    private WebAuthorizationBridge() {}

    public synchronized static WebAuthorizationBridge getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Send request for web authorization
     * @param providerId
     * @param appId
     * @param callback
     * @return
     */
    public BluePostBoxTask requestWebAuthorization(final String providerId, final String appId, final WebAuthorizationCallback callback) {
        // Validation runs on the caller's thread, so empty arguments throw here instead of
        // reaching the callback.
        if (! DefaultChecks.checkNotEmpty(callback, new String[]{providerId, appId})) {
            throw BluePostBoxError.nullOrEmptyParameterError();
        }

        // Kept for the later answer, which arrives outside this task.
        webAuthorizationCallback = callback;

        BluePostBoxTask task = new BluePostBoxTask("action_web_authorization_request", new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() throws Exception {
                // Checked before sending, so a half-registered default registration stops the
                // request with an error that reaches callback.onFailure.
                ensureNotHalfRegistered();
                AuthorizationManager.getInstance().requestWebAuthorization(providerId, appId);

                return null;
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse response) {
                // Success is not reported here; it arrives through
                // onWebAuthorizationResponseReceived.
                if (response != null && callback != null && response.getError() != null) {
                    callback.onFailure(response.getError());
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    public void ensureNotHalfRegistered() throws BluePostBoxError {
        RegistrationStatus defaultRegistrationStatus = RegistrationBridge.getInstance().fetchDefaultRegistration();
        // Having no default registration at all passes the check.
        if (defaultRegistrationStatus != null && defaultRegistrationStatus.isHalfRegistered()) {
            throw BluePostBoxError.webVersionDeniedError();
        }
    }

    @Override
    public void onWebAuthorizationResponseReceived(BluePostBoxTaskResponse response) {
        // If no request has stored a callback yet, the answer is ignored.
        if (webAuthorizationCallback == null) {
            return;
        }

        if (response.getError() != null) {
            LoggingUtil.error(TAG, ".processWebAuthorizationResponse() Exception occurred when processing web authorization response. Message: "
                    + response.getError().getMessage());

            webAuthorizationCallback.onFailure(response.getError());
        } else {
            // Success carries only the fixed body "OK", not data from the response.
            Response<String> webAuthorizationResponse = new Response<>();
            webAuthorizationResponse.setBody("OK");
            webAuthorizationCallback.onSuccess(webAuthorizationResponse);
        }
    }

    private static class InstanceHolder {
        private static final WebAuthorizationBridge INSTANCE = new WebAuthorizationBridge();
    }
}
