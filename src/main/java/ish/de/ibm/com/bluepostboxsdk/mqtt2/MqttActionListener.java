/*
 * Receives Paho completion callbacks for one asynchronous MQTT action and forwards the outcome to
 * MqttManagerBridge. The action kind is fixed at construction, so each client call needs a
 * listener built for its own action kind. onSuccess and onFailure switch on that kind and route to
 * private handlers that log and notify. A connect success also informs MqttClientManager before
 * the bridge. Action kinds not named in the switch fall to the default branch and are ignored.
 */
package ish.de.ibm.com.bluepostboxsdk.mqtt2;

import android.content.Context;

import ish.de.ibm.com.bluepostboxsdk.mqtt.MqttActions;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

public class MqttActionListener implements IMqttActionListener {
    private static final String LOG_TAG = MqttActionListener.class.getSimpleName();
    /**
     * Set once in the constructor; it alone decides which handler each later callback reaches,
     * whatever token arrives.
     */
    private MqttActions.Action currentAction;
    private Context context;
    private IMqttToken pendingToken;

    public MqttActionListener(Context context, MqttActions.Action action) {
        this.context = context;
        this.currentAction = action;
    }

    /**
     * On connect success
     *
     */
    private void handleConnectSuccess() {

        LoggingUtil.debug(LOG_TAG, ".handleConnectSuccess() entered");

        // Called before the bridge notification, so the client manager hears of the new connection
        // first.
        MqttClientManager.getInstance().onConnectSuccess();

        MqttManagerBridge.notifyConnectSuccess();

    }

    /**
     * On publish success
     *
     * @param messageId id of the published message
     */
    private void handlePublishSuccess(int messageId) {
        LoggingUtil.debug(LOG_TAG, ".handlePublishSuccess() entered for messageId:" + messageId);

        MqttManagerBridge.notifyPublishSuccess(messageId);

    }

    /**
     * On publish failure
     *
     * @param throwable Throwable instance
     * @param messageId int value
     */
    private void handlePublishFailure(Throwable throwable, int messageId) {
        LoggingUtil.error(LOG_TAG, ".handlePublishFailure() entered for messageId:" + messageId);
        if (null != throwable) {
            // Puts the cause in the message and passes the throwable so its stack trace is logged;
            // a null throwable skips this and only the entry line appears.
            LoggingUtil.error(LOG_TAG, ".handlePublishFailure() - Failed with exception" + throwable.getCause(), throwable);
        }

        // The throwable is handed on, but the bridge forwards only the message ID to MqttManager.
        MqttManagerBridge.notifyPublishFailure(throwable, messageId);

    }

    private void handleSubscribeSuccess() {
        LoggingUtil.debug(LOG_TAG, ".handleSubscribeSuccess() entered");

        MqttManagerBridge.notifySubscribeSuccess();
    }

    private void handleSubscribeFailure(Throwable throwable) {
        LoggingUtil.error(LOG_TAG, ".handleSubscribeFailure() entered");
        if (null != throwable) {
            LoggingUtil.error(LOG_TAG, ".handleSubscribeFailure() - Failed with exception" + throwable.getCause(), throwable);
        }

        MqttManagerBridge.notifySubscribeFailure(throwable);

    }

    private void handleDisconnectSuccess() {
        LoggingUtil.debug(LOG_TAG, ".handleDisconnectSuccess() entered");

        MqttManagerBridge.notifyDisconnectSuccess();

    }

    private void handleDisconnectFailure(Throwable throwable) {
        LoggingUtil.error(LOG_TAG, ".handleDisconnectFailure() entered");
        if (null != throwable) {
            LoggingUtil.error(LOG_TAG, ".handleDisconnectFailure() - Failed with exception" + throwable.getCause(), throwable);
        }

        MqttManagerBridge.notifyDisconnectFailure(throwable);

    }

    /**
     * Public, unlike the other handlers, so it can be called directly as well as through
     * onFailure.
     */
    public void handleConnectFailure(Throwable throwable) {

        LoggingUtil.error(LOG_TAG, ".handleConnectFailure() entered");
        if (null != throwable) {
            LoggingUtil.error(LOG_TAG, ".handleConnectFailure() - Failed with exception" + throwable.getCause(), throwable);
        }

        MqttManagerBridge.notifyConnectFailure(throwable);

    }

    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        LoggingUtil.debug(LOG_TAG, ".onFailure() entered");

        switch (currentAction) {
            case CONNECTING:
                handleConnectFailure(exception);
                break;
            case PUBLISH:
                // For PUBLISH the token must be non-null, since its message ID tells the bridge
                // which publish failed.
                LoggingUtil.debug(LOG_TAG, ".onFailure" + String.valueOf(asyncActionToken.getMessageId()));
                handlePublishFailure(exception, asyncActionToken.getMessageId());
                break;
            case DISCONNECTING:
                handleDisconnectFailure(exception);
                break;
            case SUBSCRIBE:
                handleSubscribeFailure(exception);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(IMqttToken mqttToken) {
        LoggingUtil.debug(LOG_TAG, ".onSuccess() entered for action: " + this.currentAction);

        // Stores the token from the most recent success callback, whatever the action kind.
        this.pendingToken = mqttToken;
        switch (currentAction) {
            case CONNECTING:
                handleConnectSuccess();
                break;
            case PUBLISH:
                // The token's message ID lets the receiver match this completion to the message it
                // published.
                handlePublishSuccess(mqttToken.getMessageId());
                break;
            case DISCONNECTING:
                handleDisconnectSuccess();
                break;
            case SUBSCRIBE:
                handleSubscribeSuccess();
                break;
            default:
                break;
        }
    }
}
