package com.galvotro.gesundheitsappsdk.sync;

import com.galvotro.gesundheitsappsdk.PluginSuccess;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;

import org.apache.cordova.CallbackContext;

/**
 * Answers the web page's isDataSyncComplete once the first data sync after registration has
 * arrived or the server data download is complete, or at once when it already has.
 */
public class BpbDataSyncListener {
    private static boolean syncComplete;
    private static CallbackContext callbackContext;

    public static synchronized void initInstance(CallbackContext callbackContext) {
        BpbDataSyncListener.callbackContext = callbackContext;
        if (syncComplete) {
            answer();
        } else {
            BluePostBoxSDK.getInstance().getServerDataDownloadStatus(NodeSyncRelay.getInstance());
        }
    }

    static synchronized void onSyncComplete() {
        syncComplete = true;
        if (callbackContext != null) {
            answer();
        }
    }

    static synchronized void reset() {
        syncComplete = false;
        callbackContext = null;
    }

    private static void answer() {
        callbackContext.success(new PluginSuccess(true).toJson());
        callbackContext = null;
    }
}
