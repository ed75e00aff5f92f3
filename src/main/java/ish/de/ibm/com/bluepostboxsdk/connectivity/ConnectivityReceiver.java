package ish.de.ibm.com.bluepostboxsdk.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ish.de.ibm.com.bluepostboxsdk.bridge.SdkSetupBridge;
import ish.de.ibm.com.bluepostboxsdk.status.InternetConnectionStatus;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

/**
 * Receives connectivity broadcasts and forwards the current internet state to the bridge as an
 * InternetConnectionStatus.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    private static final String TAG = ConnectivityReceiver.class.getSimpleName();
    private static ConnectivityReceiver instance;

    /**
     * Lazily created; synchronized so two threads calling this first still share one instance.
     */
    public static synchronized ConnectivityReceiver getInstance(){
        if(instance == null){
            instance = new ConnectivityReceiver();
        }
        return instance;
    }

    /**
     * Check whether the Internet is currently available
     * @param context Context
     * @return Integer value representing the current type of internet connection or -1 if no internet is available
     */
    public int getConnectionType(Context context) {
        // The current internet connection state
        boolean isInternetAvailable = false;
        // The current internet connection type
        int connectionType = -1;

        // Get the ConnectionManager object
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Get the currently active network information
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // Check if there is an active network available
        if(networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            // A network that is still connecting also counts as available here.
            isInternetAvailable = true;
            connectionType = networkInfo.getType();
        }

        // Return the correct integer value for the application
        if(isInternetAvailable){

            // Only mobile, Wi-Fi and Bluetooth pass through. Any other connected type falls
            // through to -1, so it is reported as not connected.
            switch(connectionType){
                case ConnectivityManager.TYPE_MOBILE:
                    return ConnectivityManager.TYPE_MOBILE;
                case ConnectivityManager.TYPE_WIFI:
                    return ConnectivityManager.TYPE_WIFI;
                case ConnectivityManager.TYPE_BLUETOOTH:
                    return ConnectivityManager.TYPE_BLUETOOTH;
            }
        }
        return -1;
    }

    /**
     * Method handling in coming broadcasts
     * @param context Context
     * @param intent The received Intent object
     */
    @Override
    public void onReceive(Context context, Intent intent) {


        // Without a context the state cannot be queried, so no status is sent to the bridge.
        if (context == null) {
            LoggingUtil.error(TAG, ".onReceive() CONTEXT WAS NULL");
            return;
        }

        // Check internet current connection status
        int connection = getConnectionType(context);

        // Send information back to bridge so the status can be published
        switch (connection) {
            case ConnectivityManager.TYPE_WIFI:
                SdkSetupBridge.getInstance().onInternetConnectionChanged(InternetConnectionStatus.Wifi);
                break;
            case ConnectivityManager.TYPE_MOBILE:
                SdkSetupBridge.getInstance().onInternetConnectionChanged(InternetConnectionStatus.Mobile);
                break;
            case ConnectivityManager.TYPE_BLUETOOTH:
                SdkSetupBridge.getInstance().onInternetConnectionChanged(InternetConnectionStatus.BluetoothTethering);
                break;
            // getConnectionType only returns the three types above or -1, so every broadcast with
            // a context sends exactly one status.
            case -1:
                SdkSetupBridge.getInstance().onInternetConnectionChanged(InternetConnectionStatus.NotConnected);
                break;
        }

        // Logs the raw integer type, not the mapped status.
        LoggingUtil.debug(TAG, ".internet connection change received new state:" + connection);
    }
}
