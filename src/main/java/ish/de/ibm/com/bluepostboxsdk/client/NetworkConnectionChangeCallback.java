package ish.de.ibm.com.bluepostboxsdk.client;

import ish.de.ibm.com.bluepostboxsdk.mqtt2.MqttConnectionStatus;
import ish.de.ibm.com.bluepostboxsdk.status.InternetConnectionStatus;

/**
 * callback class that informs client about a network event
 */
public interface NetworkConnectionChangeCallback {
    /**
     * MQTT connection state and device internet state are reported through separate methods.
     */
    void onMqttConnectionChange(MqttConnectionStatus status);
    void onNetworkConnectionChange(InternetConnectionStatus status);
}
