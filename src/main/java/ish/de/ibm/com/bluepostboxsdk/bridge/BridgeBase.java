/*
 * Shared guards and callback bookkeeping for bridge classes. Callback-style checks report a
 * problem through the caller's callback, while the other checks throw a BluePostBoxError.
 * Callbacks registered with addCallback are grouped by callback ID. notifySuccess or notifyFailure
 * delivers one outcome to every callback under that ID and then drops the entry, so each
 * registration fires once. Configuration checks read BpbConfig, and upgrade checks read a stored
 * flag through SharedPreferencesUtil.
 */
package ish.de.ibm.com.bluepostboxsdk.bridge;

import ish.de.ibm.com.bluepostboxsdk.BpbConfig;
import ish.de.ibm.com.bluepostboxsdk.client.BaseBluePostBoxCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.status.NetworkConnectionStatus;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeBase {
    /**
     * Callbacks waiting for a result, keyed by callback ID. An entry exists only from the first
     * addCallback for an ID until that ID is notified or removed.
     */
    private Map<String, List<BaseBluePostBoxCallback>> pendingCallbacks = new HashMap<>();

    public static final String TAG = BridgeBase.class.getSimpleName();

    /**
     * Checks the configuration in a fixed order and reports only the first missing item, or
     * returns null when all items are present. For example, with both the API key and the app
     * version missing, the message names only the API key.
     */
    private BluePostBoxError getInitializationError() {
        String errMsg = null;

        if (BpbConfig.getContext() == null) {
            errMsg = "SDK was not properly initialised. Application context is missing.";
        } else if (StrUtils.isNullOrEmpty(BpbConfig.getApiKey())) {
            errMsg = "SDK was not properly initialised. API KEY is missing.";
        } else if (StrUtils.isNullOrEmpty(BpbConfig.getAppVersion())) {
            errMsg = "SDK was not properly initialised. AppVersion is missing.";
        } else if (CollectionUtils.isNullOrEmpty(BpbConfig.getEndpointURLs())) {
            errMsg = "SDK was not properly initialised. Mqtt open endpoints are missing";
        } else if (CollectionUtils.isNullOrEmpty(BpbConfig.getOauthEndpointURLs())) {
            errMsg = "SDK was not properly initialised. Mqtt secured endpoints are missing";
        } else if (StrUtils.isNullOrEmpty(BpbConfig.getBaseRequestUrl())) {
            errMsg = "SDK was not properly initialised. Base request url is missing";
        }

        return errMsg != null ?
                BluePostBoxError.illegalArgumentException(errMsg) :
                null;
    }

    /**
     * An error takes precedence: when both arguments are set, every callback gets onFailure. Null
     * callbacks in the list are skipped. An unknown ID does nothing.
     */
    private void notifyCallbacks(String callbackID, Response response, BluePostBoxError error) {
        List<BaseBluePostBoxCallback> callbacks = getCallbacks(callbackID);
        if (callbacks != null) {
            for (int i = 0; i < callbacks.size(); i++) {
                BaseBluePostBoxCallback callback = callbacks.get(i);
                if (callback != null) {
                    if (error != null) {
                        callback.onFailure(error);
                    } else {
                        callback.onSuccess(response);
                    }
                }
            }
            // Removing the entry after delivery makes the callbacks one-shot, so a later
            // notification for the same ID finds nothing.
            removeCallbacks(callbackID);
        }
    }

    private List<BaseBluePostBoxCallback> getCallbacks(String callbackID) {
        return pendingCallbacks.get(callbackID);
    }

    void removeCallbacks(String callbackID) {
        pendingCallbacks.remove(callbackID);
    }

    /**
     * A null callback clears every callback stored under the ID instead of being stored.
     * Duplicates are kept, so a callback added twice is called twice.
     */
    void addCallback(String callbackID, BaseBluePostBoxCallback callback) {
        if (callback == null) {
            removeCallbacks(callbackID);
        } else {
            List<BaseBluePostBoxCallback> callbacks = pendingCallbacks.get(callbackID);
            if (callbacks == null) {
                callbacks = new ArrayList<>();
                callbacks.add(callback);
                pendingCallbacks.put(callbackID, callbacks);
            } else {
                callbacks.add(callback);
            }
        }
    }

    void notifySuccess(String id, Response response) {
        notifyCallbacks(id, response, null);
    }

    void notifyFailure(String id, BluePostBoxError error) {
        notifyCallbacks(id, null, error);
    }

    boolean checkCallback(BaseBluePostBoxCallback callback) {
        return callback != null;
    }

    /**
     * The sense is the reverse of checkInitializationAsync: true here means the caller must stop.
     * The callback receives upgradeRequiredError only when the stored flag is set.
     */
    boolean checkUpgradeRequired(BaseBluePostBoxCallback callback) {
        boolean upgradeRequired = SharedPreferencesUtil.getInstance().getUpgradeRequired();
        if (upgradeRequired && callback != null) {
            callback.onFailure(BluePostBoxError.upgradeRequiredError());
        }
        return upgradeRequired;
    }

    /**
     * Returns false when the configuration is incomplete. The error goes to the callback if one is
     * given; with a null callback it is only logged.
     */
    boolean checkInitializationAsync(BaseBluePostBoxCallback callback) {
        BluePostBoxError error = getInitializationError();
        if (error != null) {
            LoggingUtil.error(TAG, ".checkSDKInitialization() " + error.getMessage());
            if (callback != null) {
                callback.onFailure(error);
            }
            return false;
        }
        return true;
    }


    /**
     * Either returns true or throws the first initialization error, so callers can use it as a
     * plain guard.
     */
    public boolean checkSDKInitialization() throws BluePostBoxError {
        BluePostBoxError error = getInitializationError();

        if (error != null) {
            LoggingUtil.error(TAG, ".checkSDKInitialization() " + error.getMessage());
            throw error;
        } else {
            return true;
        }
    }

    /**
     * Throws when the stored upgrade flag is set, so a normal return is always false. Callers
     * chain it as !throwIfUpgradeRequired().
     */
    protected boolean throwIfUpgradeRequired() {
        if (SharedPreferencesUtil.getInstance().getUpgradeRequired()) {
            throw BluePostBoxError.upgradeRequiredError();
        } else {
            return false;
        }
    }

    /**
     * A problem can surface only as an exception from the status check. The return value is always
     * true, so the method can sit in an && guard chain.
     */
    protected boolean checkInternetAndMqttConnection() throws BluePostBoxError {
        NetworkConnectionStatus.getInstance().checkInternetAndMqttConnectionStatus();

        return true;
    }

    /**
     * Same pattern as checkInternetAndMqttConnection, but covers only the internet connection.
     */
    boolean checkInternetConnection() throws BluePostBoxError {
        NetworkConnectionStatus.getInstance().checkInternetConnectionStatus();

        return true;
    }
}
