/*
 * Lifecycle states of an MQTT connection; MqttClientBase starts at NotConnected and compares its
 * status against these values.
 */
package ish.de.ibm.com.bluepostboxsdk.mqtt2;

public enum MqttConnectionStatus {
    NotConnected,
    Connecting,
    Connected,
    Disconnecting,
    Disconnected
}
