/*
 * Declares what a publish manager offers on top of the PublishListener callbacks it extends: a
 * check whether a topic may be published to, plain and context-aware publishing that report a
 * boolean, publishing of a stored UnpublishedMessage, and publishing with persistence that
 * declares no checked exceptions.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.mqtt2.PublishCallbacks;
import ish.de.ibm.com.bluepostboxsdk.network.bo.UnpublishedMessage;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;

import org.eclipse.paho.client.mqttv3.MqttException;

public interface IPublishManager extends PublishCallbacks.PublishListener {

    void checkIfPublishIsAllowed(Topic topic) throws BluePostBoxError;

    boolean publishToTopic(Topic topic, String content) throws BluePostBoxError, MqttException;

    boolean publishToTopic(Topic topic, String content, PublishContext context) throws BluePostBoxError, MqttException;

    void publishToTopic(UnpublishedMessage message) throws MqttException;

    boolean publishToTopicWithPersistence(Topic topic, String content);
}
