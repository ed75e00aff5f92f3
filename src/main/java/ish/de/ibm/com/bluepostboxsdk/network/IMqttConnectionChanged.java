package ish.de.ibm.com.bluepostboxsdk.network;

import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.mqtt2.MqttConnectionStatus;

/**
 * Listener for MQTT connection state; status changes are reported separately from the connect
 * success and failure outcomes.
 */
public interface IMqttConnectionChanged {
    void onMqttConnectionChanged(MqttConnectionStatus mqttConnectionStatus);

    /**
     * Once the mqtt connection is established successfully
     */
    void onSuccessfullyConnect();

    /**
     * When the mqtt connection fails
     *
     * @param error {@link BluePostBoxError}
     */
    void onFailureConnect(BluePostBoxError error);

}
