package ish.de.ibm.com.bluepostboxsdk.mqtt;

/**
 * A helper class containing mqtt action identifiers.
 */
public class MqttActions {

    /**
     * One identifier per MQTT operation: connect, disconnect, subscribe, unsubscribe and publish.
     */
    public enum Action {
        /** The connecting. */
        CONNECTING,
        /** The disconnecting. */
        DISCONNECTING,
        /** The subscribe. */
        SUBSCRIBE,
        /** The unsubscribe. */
        UNSUBSCRIBE,
        /** The publish. */
        PUBLISH
    }
}
