/*
 * Reports user activity to the JavaScript side by sending an empty success result over one stored
 * Cordova callback. initInstance must run before getInstance, which otherwise throws
 * IllegalStateException.
 */
package com.galvotro.gesundheitsappsdk;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

public class UserActivityNotifier {
    private static final String TAG = UserActivityNotifier.class.getSimpleName();
    private static UserActivityNotifier INSTANCE;

    private CallbackContext callbackContext;

    /**
     * Calling this again replaces the instance and its callback.
     */
    static void initInstance(CallbackContext callbackContext) {
        INSTANCE = new UserActivityNotifier(callbackContext);
    }

    public static UserActivityNotifier getInstance() {
        if(INSTANCE == null) {
            throw new IllegalStateException(TAG +" needs to be initialized using initInstance");
        }
        return INSTANCE;
    }

    private UserActivityNotifier(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }

    public void onUserActivity() {

        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, (new PluginSuccess()).toJson());
        // Keeping the callback open lets each later call reach the same JavaScript callback again.
        pluginResult.setKeepCallback(true);
        this.callbackContext.sendPluginResult(pluginResult);
    }
}
