/*
 * Clears the SDK's app data on a background task and exposes the signing key as a Base64 token.
 * clearData first builds a deactivate request from the current registrations and app id. It then
 * wipes the registration cache, the CryptoManager state and the crypto app data, adds the app id
 * stored after the wipe to the request, and prepares and persists that request. The outcome
 * reaches the caller's callback. initSecurity, clearSecurityState and getSecurityToken all go
 * through the CryptoManager singleton.
 */
package ish.de.ibm.com.bluepostboxsdk.bridge;

import android.os.AsyncTask;

import ish.de.ibm.com.bluepostboxsdk.client.ClearAppDataCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.network.manager.NetworkUtils;
import ish.de.ibm.com.bluepostboxsdk.network.manager.RegisterManager;
import ish.de.ibm.com.bluepostboxsdk.network.requests.deactivateApp.DeactivateAppRequest;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.CryptoUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;

/**
 * Bridge for the App data and security.
 */
public class AppDataBridge extends BridgeBase{

    public static final String LOG_TAG = AppDataBridge.class.getSimpleName();

    /**
     * Holder idiom: INSTANCE is created on first access to getInstance, once across
     * threads.
     */
    private static class InstanceHolder {
        private static final AppDataBridge INSTANCE = new AppDataBridge();
    }

    public static synchronized AppDataBridge getInstance() {
        return InstanceHolder.INSTANCE;
    }

    // ---------------------------------------------------------------------------------------------
    // clear app data
    // ---------------------------------------------------------------------------------------------
    public void clearData(final ClearAppDataCallback callback) {
        LoggingUtil.debug(LOG_TAG, ".clearData() entered");
        // While a task named a_clear_sdk is pending, a second clearData returns here and its
        // callback is never called.
        if (BluePostBoxTask.containsTask("a_clear_sdk")) {
            return;
        }

        BluePostBoxTask<Object> task = new BluePostBoxTask<>("a_clear_sdk", new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() {
                // If checkSDKInitialization fails, nothing is cleared and no request is built or
                // persisted.
                if (!checkSDKInitialization()) return null;

                // The request is built before the wipe so it captures the registrations and the
                // app id as they are before clearing.
                DeactivateAppRequest deactivateAppRequest = new DeactivateAppRequest(
                        RegisterManager.getInstance().getExistingRegistrations(),
                        NetworkUtils.getInstance().generateCorrelationId(),
                        SharedPreferencesUtil.getInstance().getAppId());

                clearSecurityState();
                CryptoUtil.clearAppData();
                // The app id is read again after CryptoUtil.clearAppData, so the request also
                // carries whatever id is stored once the data is cleared.
                deactivateAppRequest.putNewAppIdentifierInRequest(SharedPreferencesUtil.getInstance().getAppId());

                // Preparation runs before persisting, so the stored request is the prepared one.
                deactivateAppRequest.prepareRequestForSending();
                deactivateAppRequest.persistRequest();
                return null;
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse taskResponse) {
                // With no callback, or with a null taskResponse, nothing is reported.
                if(callback == null) return;
                if (taskResponse != null) {
                    if (taskResponse.getError()!= null) {
                        callback.onFailure(taskResponse.getError());
                    } else {
                        Response<String> response = new Response<>();
                        response.setBody("OK");
                        callback.onSuccess(response);
                    }
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // ---------- Cryptography ----------

    /**
     * Initializes the security component.
     */
    void initSecurity() {
        LoggingUtil.info(LOG_TAG, "Try to init Security");
        // The call only touches the singleton, so CryptoManager builds its instance during SDK
        // init rather than on first use.
        CryptoManager.getInstance();
    }

    private void clearSecurityState() {
        // The cached default registration is cleared before CryptoManager is destroyed.
        RegistrationBridge.getInstance().clearDefaultRegistrationCache();
        CryptoManager.getInstance().destroy();
    }

    public String getSecurityToken() throws BluePostBoxError {
        // The signing key from CryptoManager is Base64-encoded; a BluePostBoxError raised while
        // getting the key propagates to the caller.
        return CryptoUtil.base64Encode(CryptoManager.getInstance().getSigningKey());
    }
}
