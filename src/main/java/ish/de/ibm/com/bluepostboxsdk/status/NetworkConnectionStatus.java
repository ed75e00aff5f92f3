/*
 * Reads ConnectivityReceiver's connection type for the SDK context: -1 means no network and
 * TYPE_WIFI means Wi-Fi. The check methods turn a failed test into a BluePostBoxError for the
 * caller to pass up.
 */
package ish.de.ibm.com.bluepostboxsdk.status;

import android.net.ConnectivityManager;

import ish.de.ibm.com.bluepostboxsdk.BpbConfig;
import ish.de.ibm.com.bluepostboxsdk.connectivity.ConnectivityReceiver;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.mqtt2.MqttClientManager;

/**
 * Answers whether the device is online (and connected to the MQTT broker) before a request is
 * made.
 */
public class NetworkConnectionStatus {
    private static final NetworkConnectionStatus instance = new NetworkConnectionStatus();

    public static NetworkConnectionStatus getInstance() {
        return instance;
    }

    public boolean isNetworkActive() {
        // Any type other than -1 counts as active, mobile and Wi-Fi alike.
        return ConnectivityReceiver.getInstance().getConnectionType(BpbConfig.getContext()) != -1;
    }

    public boolean isWifiConnected() {
        return ConnectivityReceiver.getInstance().getConnectionType(BpbConfig.getContext()) == ConnectivityManager.TYPE_WIFI;
    }

    public void checkInternetConnectionStatus() throws BluePostBoxError {
        if (!isNetworkActive()) {
            throw BluePostBoxError.noNetworkError();
        }
    }

    public void checkInternetAndMqttConnectionStatus() throws BluePostBoxError {
        // The network check runs first, so an offline device reports noNetworkError and never
        // mqttNotConnectedError.
        checkInternetConnectionStatus();
        if (!MqttClientManager.getInstance().isMqttConnected()) {
            throw BluePostBoxError.mqttNotConnectedError();
        }
    }
}
