/*
 * Package-private static relay from this package's MQTT callbacks to the MqttManager singleton.
 * Each method fetches MqttManager.getInstance() on every call and forwards one event, so callers
 * here need no manager reference. notifyPublishFailure drops the throwable and forwards only the
 * message ID.
 */
package ish.de.ibm.com.bluepostboxsdk.mqtt2;

import ish.de.ibm.com.bluepostboxsdk.network.manager.MqttManager;
import ish.de.ibm.com.bluepostboxsdk.network.manager.PublishContext;

class MqttManagerBridge {
    static void notifyConnectSuccess() {
        MqttManager.getInstance().onConnectSuccess();
    }

    static void notifyPublishSuccess(int messageId) {
        MqttManager.getInstance().onPublishSuccess(messageId);
    }

    /**
     * Forwards a delivery completion to the MqttManager
     */
    static void notifyDeliveryComplete(PublishContext pubcontext) {
        // The PublishContext is passed on unchanged to the manager's deliveryComplete.
        MqttManager.getInstance().deliveryComplete(pubcontext);
    }

    /**
     * Message arrived callback
     *
     * @param topic   String topic of the message
     * @param message String message content
     */
    static void notifyMessageArrived(String topic, String message) {
        MqttManager.getInstance().messageArrived(topic, message);
    }

    static void notifyConnectFailure(Throwable throwable) {
        MqttManager.getInstance().onConnectFailure(throwable);
    }

    static void notifyPublishFailure(Throwable throwable, int messageId) {
        // Only the message ID reaches onPublishFailure; MqttActionListener logs the cause before
        // calling this.
        MqttManager.getInstance().onPublishFailure(messageId);
    }

    static void notifyDisconnectSuccess() {
        MqttManager.getInstance().onDisconnectSuccess();
    }

    static void notifyDisconnectFailure(Throwable throwable) {
        MqttManager.getInstance().onDisconnectFailure(throwable);
    }

    static void notifySubscribeSuccess() {
        MqttManager.getInstance().onSubscribeSuccess();
    }

    static void notifySubscribeFailure(Throwable throwable) {
        MqttManager.getInstance().onSubscribeFailure(throwable);
    }

    static void notifyConnectionLost(Throwable throwable) {
        // Reports an unexpected loss of the connection, separate from notifyDisconnectSuccess and
        // notifyDisconnectFailure, which report the outcome of a requested disconnect.
        MqttManager.getInstance().connectionLost(throwable);
    }
}
