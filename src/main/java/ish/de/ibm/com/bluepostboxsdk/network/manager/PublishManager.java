/*
 * Publishes messages through MqttClientManager after the checkIfPublishIsAllowed gate. Each entry
 * point handles failure differently. The two-argument publish throws publishError. The context
 * overload returns false. The persistent variant stores the message with UnpublishedMessageManager
 * for later replay, and replaying marks it published on success. Publishes that succeed on a topic
 * with a positive timeout are registered with TimeoutsHandler. All entry points except the context
 * overload are synchronized on the instance.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

import ish.de.ibm.com.bluepostboxsdk.BpbConfig;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.mqtt2.MqttClientManager;
import ish.de.ibm.com.bluepostboxsdk.network.bo.UnpublishedMessage;
import ish.de.ibm.com.bluepostboxsdk.network.timeout.TimeoutsHandler;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.status.NetworkConnectionStatus;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import org.eclipse.paho.client.mqttv3.MqttException;

public class PublishManager implements IPublishManager {

    private static final String TAG = PublishManager.class.getSimpleName();
    private static IPublishManager instance;

    public synchronized static IPublishManager getInstance() {
        if (instance == null) {
            instance = new PublishManager();
        }
        return instance;
    }

    /**
     * Triggers a connection status check before failing. It never returns normally: it always ends
     * by throwing publishError.
     */
    private void throwExceptionWhenPublishFailed() throws BluePostBoxError {

        NetworkConnectionStatus.getInstance().checkInternetConnectionStatus();
        throw BluePostBoxError.publishError();
    }

    @Override
    public void checkIfPublishIsAllowed(Topic topic) throws BluePostBoxError {
        if(BpbConfig.useSecuredOauth()) {
            if (!topic.isOpen()) {
                if (MqttClientManager.getInstance().getConnectionState() != null && !MqttClientManager.getInstance().getConnectionState().isConnected()) {
                    throw BluePostBoxError.publishNotAllowedError();
                }
            }
        }
    }

    @Override
    public void onPublishFailure(int messageId) {
        LoggingUtil.debug(TAG, "onPublishFailure() for message ID:" + messageId);
    }

    @Override
    public void onPublishSuccess(int messageId) {
        LoggingUtil.debug(TAG, "onPublishSuccess() for message ID:" + messageId);
    }

    @Override
    public synchronized void publishToTopic(UnpublishedMessage message) throws MqttException {
        boolean isSuccined = MqttClientManager.getInstance().publish(message.getTopic(), message.getMessage(), message.getQos());
        if (isSuccined) {
            UnpublishedMessageManager.getInstance().markMessageAsPublished(message);
            return;
        }
    }

    @Override
    public synchronized boolean publishToTopic(Topic topic, String message) throws BluePostBoxError, MqttException {

        boolean isSuccess = publishToTopic(topic, message, null);
        if (!isSuccess) {
            throwExceptionWhenPublishFailed();
        }
        return isSuccess;
    }

    @Override
    public boolean publishToTopic(Topic topic, String message, PublishContext publishContext) throws BluePostBoxError, MqttException {
        checkIfPublishIsAllowed(topic);

        boolean isPublishSuccessful = MqttClientManager.getInstance().publish(topic.getName(), message, topic.getQos().getValue(), publishContext);

        // Only successful publishes on topics with a positive timeout are tracked as ongoing
        // requests.
        if (isPublishSuccessful && topic.getTimeout() > 0) {
            TimeoutsHandler.addOngoingRequest(topic);
        }
        return isPublishSuccessful;
    }

    @Override
    public synchronized boolean publishToTopicWithPersistence(Topic topic, String message) {
        boolean isPublished = false;
        try {
            checkIfPublishIsAllowed(topic);
            isPublished = MqttClientManager.getInstance().publish(topic.getName(), message, topic.getQos().getValue());
            if (!isPublished) {
                UnpublishedMessageManager.getInstance().saveUnpublishedMessage(topic.getName(), message, topic.getQos().getValue());
            }
        } catch (BluePostBoxError | MqttException e) {
            UnpublishedMessageManager.getInstance().saveUnpublishedMessage(topic.getName(), message, topic.getQos().getValue());
        }

        return isPublished;
    }
}
