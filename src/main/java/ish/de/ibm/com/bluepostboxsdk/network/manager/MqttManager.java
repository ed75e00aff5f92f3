/*
 * Coordinates the SDK's single MQTT connection: connect() chooses a plain or OAuth connect, and
 * the client's callbacks then drive the rest. A successful connect subscribes to a batch of
 * topics, counting confirmations until all have arrived, then starts timeout detection. Failures,
 * lost connections and subscribe errors are reported through SdkSetupBridge and lead to a
 * scheduled reconnect while the SDK is in the foreground. Delivered publishes are routed by their
 * context to the bridge that owns the segment. The topic lists in TopicFactory, the two
 * subscription counters and the not-authorized flag are state shared across these callbacks.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

import ish.de.ibm.com.bluepostboxsdk.BpbConfig;
import ish.de.ibm.com.bluepostboxsdk.bridge.AuthTokenBridge;
import ish.de.ibm.com.bluepostboxsdk.bridge.BluePostBoxBridge;
import ish.de.ibm.com.bluepostboxsdk.bridge.SdkSetupBridge;
import ish.de.ibm.com.bluepostboxsdk.bridge.LateUploadBridge;
import ish.de.ibm.com.bluepostboxsdk.bridge.MedicalRecordBridge;
import ish.de.ibm.com.bluepostboxsdk.bridge.MigrationBridge;
import ish.de.ibm.com.bluepostboxsdk.bridge.SubmissionBridge;
import ish.de.ibm.com.bluepostboxsdk.bridge.data.DataUploader;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.AuthenticationData;
import ish.de.ibm.com.bluepostboxsdk.mqtt2.Disconnectable;
import ish.de.ibm.com.bluepostboxsdk.mqtt2.DisconnectAlarm;
import ish.de.ibm.com.bluepostboxsdk.mqtt2.MqttConnectionStatus;
import ish.de.ibm.com.bluepostboxsdk.mqtt2.MqttClientManager;
import ish.de.ibm.com.bluepostboxsdk.mqtt2.PublishCallbacks;
import ish.de.ibm.com.bluepostboxsdk.mqtt2.ReconnectScheduler;
import ish.de.ibm.com.bluepostboxsdk.network.ReceiversChain;
import ish.de.ibm.com.bluepostboxsdk.network.timeout.TimeoutsHandler;
import ish.de.ibm.com.bluepostboxsdk.network.topics.ITemporarySubscriptionHandler;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TemporarySubscriptionHandler;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicType;
import ish.de.ibm.com.bluepostboxsdk.status.IAppStateListener;
import ish.de.ibm.com.bluepostboxsdk.status.NetworkConnectionStatus;
import ish.de.ibm.com.bluepostboxsdk.status.SDKForegroundStatus;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.NumberUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.io.IOException;

import javax.net.ssl.SSLHandshakeException;

import org.eclipse.paho.client.mqttv3.MqttException;

public class MqttManager implements Disconnectable, PublishCallbacks.PublishListener, IAppStateListener {

	private static final String TAG = MqttManager.class.getSimpleName();

	/**
	 * Size of the current subscription batch, set just before its subscribe calls are issued.
	 */
	private int nrTopicsToSubscribe;

	/**
	 * Confirmations received for the current batch; onSubscribeSuccess increments it and the batch
	 * methods reset it to zero.
	 */
	private int nrSubscriptionsSuccessfully;


	/**
	 * Set by onConnectFailure for not-authorized, server-connect or SSL-handshake failures;
	 * connect() reads it to force a token request or refresh. It is cleared once a subscription
	 * batch completes, or by disconnectForOAuth.
	 */
	private boolean isConnectionNotAuthorized = false;

	private ITemporarySubscriptionHandler temporarySubscriptionHandler;

	private DisconnectAlarm mqttDisconnectAlarm;

	/**
	 * Private so that instances come only from InstanceHolder; this instance registers itself for
	 * app state changes and serves as the alarm's Disconnectable.
	 */
	private MqttManager() {
		temporarySubscriptionHandler = new TemporarySubscriptionHandler();
		SDKForegroundStatus.getInstance().registerAppStateListener(this);
		mqttDisconnectAlarm = new DisconnectAlarm(BpbConfig.getContext(),this);

	}

	/**
	 * The holder class is initialized on first access, so the instance is created lazily and only
	 * once, by the JVM's class-initialization rules.
	 */
	public static MqttManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * Reports noNetworkError when the device has no active network, otherwise
	 * mqttNotConnectedError, and then tries to schedule a reconnect.
	 */
	private synchronized void handleConnectFail() {
		BluePostBoxError error = BluePostBoxError.mqttNotConnectedError();

		if (!NetworkConnectionStatus.getInstance().isNetworkActive()) {
			error = BluePostBoxError.noNetworkError();
		}
		SdkSetupBridge.getInstance().onFailureConnect(error);
		startScheduledReconnectIfAllowed();
	}

	/**
	 * Needs exact equality, so the batch counts as complete on the confirmation that matches the
	 * batch size.
	 */
	private boolean isSubscribeCompleted(){
		return (nrSubscriptionsSuccessfully == nrTopicsToSubscribe);
	}
	private void onSuccessfullySubscribedToAllTopics() {
		TimeoutsHandler.startTimeoutsDetectionIfNecessarly();
	}

	/**
	 * The counters are reset before any subscribe call is issued, because confirmations arriving
	 * afterwards increment nrSubscriptionsSuccessfully. With 3 open and 2 secured topics, for
	 * example, the batch size is 5.
	 */
	private void subscribeToAllTopics() {
		LoggingUtil.debug(TAG, "subscribeToAllTopics() entered");
		nrSubscriptionsSuccessfully = 0;
		nrTopicsToSubscribe = TopicFactory.MQTT_OPEN_TOPICS_SUBSCRIBE.size() + TopicFactory.MQTT_OAUTH_SECURED_TOPICS_SUBSCRIBE.size();

		for (Topic topic : TopicFactory.MQTT_OPEN_TOPICS_SUBSCRIBE) {
			subscribeToTopic(topic);
		}
		for (Topic topic : TopicFactory.MQTT_OAUTH_SECURED_TOPICS_SUBSCRIBE) {
			subscribeToTopic(topic);
		}

	}
    /**
     * Used when secured OAuth is configured but the current connection is not an OAuth one, so
     * only open topics are counted in the batch.
     */
    private void subscribeToOpenTopics() {
    	LoggingUtil.debug(TAG, "subscribeToOpenTopics entered");
        nrSubscriptionsSuccessfully = 0;
        nrTopicsToSubscribe = TopicFactory.MQTT_OPEN_TOPICS_SUBSCRIBE.size();

        for (Topic topic : TopicFactory.MQTT_OPEN_TOPICS_SUBSCRIBE) {
            subscribeToTopic(topic);
        }
    }
	/**
	 * Skips a null topic or one with an empty name, subscribing with the topic's own QoS value.
	 */
	private void subscribeToTopic(Topic topic) {

		if (topic != null && !StrUtils.isNullOrEmpty(topic.getName())) {
			MqttClientManager.getInstance().subscribe(topic.getName(), topic.getQos().getValue());
		}
	}

	/**
	 * Does nothing while disconnected. Each newly subscribed topic is added to its list, so later
	 * subscription batches after a reconnect include it. A topic already in its list is not
	 * subscribed again. A secured topic requested while secured OAuth is on but the connection is
	 * not OAuth is neither subscribed nor added.
	 */
	private void subscribeToTopicIfNeeded(Topic topic) {
			LoggingUtil.debug(TAG, ".subscribeToTopicIfNeeded() entered for topic " + topic.getName());
			if(!isMqttConnected()){
				return;
			}

			if (topic.isOpen() && !TopicFactory.MQTT_OPEN_TOPICS_SUBSCRIBE.contains(topic)) {
				subscribeToTopic(topic);
				TopicFactory.MQTT_OPEN_TOPICS_SUBSCRIBE.add(topic);
			} else if (!(topic.isOpen() || TopicFactory.MQTT_OAUTH_SECURED_TOPICS_SUBSCRIBE.contains(topic))
					&& (MqttClientManager.getInstance().getConnectionState().isOAuth()
					|| !BpbConfig.useSecuredOauth())) {
				// a secured topic not subscribed yet is subscribed and kept in the secured list on the
				// OAuth endpoint, and always without secured OAuth
				subscribeToTopic(topic);
				TopicFactory.MQTT_OAUTH_SECURED_TOPICS_SUBSCRIBE.add(topic);
			}
		}

	/**
	 * The topic is removed from its list before the broker unsubscribe, so later subscription
	 * batches leave it out.
	 */
	private void unsubscribe(Topic topic) {
		LoggingUtil.debug(TAG, "unsubscribe() entered for topic " + topic.getName());
		if(topic.isOpen()){
			TopicFactory.MQTT_OPEN_TOPICS_SUBSCRIBE.remove(topic);
		}else{
			TopicFactory.MQTT_OAUTH_SECURED_TOPICS_SUBSCRIBE.remove(topic);
		}

		MqttClientManager.getInstance().unsubscribe(topic.getName());
	}


	/**
	 * When already connected, success is reported at once without reconnecting. With secured OAuth
	 * and stored authentication data, a new token is requested if the refresh token is marked
	 * invalid, otherwise the token is refreshed. This happens only after an unauthorized failure
	 * or when the data is not valid, and the OAuth connect is issued afterwards.
	 */
	public synchronized void connect() throws IOException {
		if (isMqttConnected()) {
			SdkSetupBridge.getInstance().onSuccessfullyConnect();
			return;
		}
		TopicFactory.initSubscribtionTopics();
		if(BpbConfig.useSecuredOauth()) {
			AuthenticationData authData = AuthenticationManager.getInstance().getAuthenticationData();

			if (authData != null) {
				if (isConnectionNotAuthorized || !AuthenticationManager.getInstance().isAuthenticationDataValid(authData)) {
					if(SharedPreferencesUtil.getInstance().getIsRefreshTokenInvalid()) {
					    AuthTokenBridge.getInstance().requestAccessToken();
					}else {
                        AuthTokenBridge.getInstance().refreshToken();
					}
				}
				// connect gets true only when authentication data exists; every other path passes
				// false.
				MqttClientManager.getInstance().connect(true);
			} else {
				MqttClientManager.getInstance().connect(false);
			}
		}else {
			MqttClientManager.getInstance().connect(false);
		}

	}


	/**
	 * Publishes the new connection status, stops timeout detection and then tries to schedule a
	 * reconnect.
	 */
	public void connectionLost(Throwable throwable){
		LoggingUtil.error(TAG, ".connectionLost()");
		SdkSetupBridge.getInstance().onMqttConnectionChanged(MqttClientManager.getInstance().getConnectionState().getConnectionStatus());
		TimeoutsHandler.stopTimeoutsDetection();
		startScheduledReconnectIfAllowed();
	}

	/**
	 * Dispatches a delivered publish by its context type to the owning bridge, passing the context
	 * value parsed as an int segment number. Only the first matching type is handled, and a
	 * context matching none is ignored.
	 */
	public void deliveryComplete(PublishContext publishContext) {
		LoggingUtil.debug(TAG, "deliveryComplete()");
		if(publishContext == null) {
			return;
		}
		LoggingUtil.debug(TAG, "deliveryComplete() in context:"+publishContext.getUserContext().toString() +" value:"+publishContext.getContextValue());
		if (publishContext.isUploadUserContext()){
			SubmissionBridge.getInstance().onSegmentDelivered(NumberUtils.getIntFromString(publishContext.getContextValue()));
		} else if(publishContext.isMigratedStructureUploadContext()){
			MigrationBridge.getInstance().markStructureSegmentSent(NumberUtils.getIntFromString(publishContext.getContextValue()));
		} else if(publishContext.isMigratedContentUploadContext()){
			MigrationBridge.getInstance().markMigratedContentSegmentSent(NumberUtils.getIntFromString(publishContext.getContextValue()));
		} else if(publishContext.isCustomMedicalRecordUploadContext()){
			MedicalRecordBridge.getInstance().markSegmentSent(NumberUtils.getIntFromString(publishContext.getContextValue()));
		} else if(publishContext.isBpbDataContext()){
			new DataUploader().onSegmentDelivered(NumberUtils.getIntFromString(publishContext.getContextValue()));
		} else if(publishContext.isDeleteDataContext()) {
			BluePostBoxBridge.getInstance().onDeleteDataSegmentDelivered(NumberUtils.getIntFromString(publishContext.getContextValue()));
		} else if(publishContext.isLateUploadContext()){
			LateUploadBridge.getInstance().onLateUploadSegmentDelivered(NumberUtils.getIntFromString(publishContext.getContextValue()));
		}
	}

	@Override
	public synchronized void disconnect(){
		MqttClientManager.getInstance().disconnect();
	}

	/**
	 * Starts a disconnect, schedules a reconnect and clears the unauthorized flag, so the next
	 * connect() asks for a token only if the authentication data is not valid.
	 */
	public synchronized void disconnectForOAuth(){
		MqttClientManager.getInstance().startDisconnect();
		MqttClientManager.getInstance().scheduleReconnect();
		isConnectionNotAuthorized = false;
	}

	public boolean isMessageInPending(PublishContext id) {
		return MqttClientManager.getInstance().isMessagePending(id);
	}

	public synchronized boolean isMqttConnected() {
		return MqttClientManager.getInstance().isMqttConnected();
	}

	public boolean isMqttConnecting() {
		return MqttClientManager.getInstance().isConnecting();
	}

	public void messageArrived(String topic, String message){
		LoggingUtil.debug(TAG, "messageArrived() , topic: " + topic);
		ReceiversChain.getInstance().getReceiversChain().processIncomingMessage(topic, message);
	}


	/**
	 * In the background, pending reconnects are stopped and the disconnect alarm, which was built
	 * with this manager as its Disconnectable, is started.
	 */
	@Override
	public void onAppInBackground(){
		LoggingUtil.debug(TAG,"onAppInBackground() entered");
		ReconnectScheduler.getInstance().stopReconnect();
		mqttDisconnectAlarm.start();
	}

	/**
	 * Stops the disconnect alarm and reconnects if the connection is down, since scheduling is
	 * only allowed in the foreground.
	 */
	@Override
	public void onAppInForeground() {
		LoggingUtil.debug(TAG,"onAppInForeground() entered");
		mqttDisconnectAlarm.stop();
		startScheduledReconnectIfAllowed();
	}

	/**
	 * The status is set to NotConnected first, so the isMqttConnected check in handleConnectFail
	 * lets a reconnect be scheduled. The SSL case matches only a cause whose class is exactly
	 * SSLHandshakeException, not a subclass.
	 */
	public void onConnectFailure(Throwable e) {
	   	LoggingUtil.error(TAG,"onConnectFailure()");
		MqttClientManager.getInstance().getConnectionState().setConnectionStatus(MqttConnectionStatus.NotConnected);

		boolean notAuthorized = (e != null && e instanceof MqttException
                && ((MqttException)e).getReasonCode() == MqttException.REASON_CODE_NOT_AUTHORIZED);

		boolean serverConnectFailed = (e != null && e instanceof MqttException
                && ((MqttException)e).getReasonCode() == MqttException.REASON_CODE_SERVER_CONNECT_ERROR);

		boolean sslFailed = (e != null && e.getCause() != null &&
				e.getCause().getClass().equals(SSLHandshakeException.class));

		if (notAuthorized || serverConnectFailed || sslFailed){
            isConnectionNotAuthorized = true;
			LoggingUtil.error(TAG, "onConnectFailure() connection not authorized");
        }

	    handleConnectFail();
	}

	/**
	 * With secured OAuth on and a non-OAuth connection, only open topics are subscribed, otherwise
	 * all topics. Success is reported once the subscribe calls are issued, before any confirmation
	 * arrives.
	 */
	public void onConnectSuccess() {
		LoggingUtil.debug(TAG, "onConnectSuccess()");
		SdkSetupBridge.getInstance().onMqttConnectionChanged(MqttClientManager.getInstance().getConnectionState().getConnectionStatus());

		if(BpbConfig.useSecuredOauth()&&(!MqttClientManager.getInstance().getConnectionState().isOAuth())){
			subscribeToOpenTopics();
		}else
			subscribeToAllTopics();
		SdkSetupBridge.getInstance().onSuccessfullyConnect();
	}

	public void onDisconnectFailure(Throwable e) {
		LoggingUtil.error(TAG, "onDisconnectFailure()");
	}

	public void onDisconnectSuccess() {
		LoggingUtil.debug(TAG, "onDisconnectSuccess()");
	}
	@Override
	public void onPublishFailure(int messageId){
		PublishManager.getInstance().onPublishFailure(messageId);
		LoggingUtil.error(TAG, "onPublishFailure() "+messageId);
	}

	@Override
	public void onPublishSuccess(int messageId){
		PublishManager.getInstance().onPublishSuccess(messageId);
		LoggingUtil.debug(TAG, "onPublishSuccess()"+ ";unlock"+messageId);
	}

	/**
	 * A subscribe failure is handled like a connect failure: it is reported and a reconnect is
	 * attempted.
	 */
	public void onSubscribeFailure(Throwable e) {
		LoggingUtil.error(TAG, "onSubscribeFailure()");
		handleConnectFail();
	}

	/**
	 * With a batch of 5, for example, the first four calls return early and the fifth one
	 * completes it. The provider key exchange runs only on an OAuth connection with secured OAuth
	 * enabled.
	 */
	public void onSubscribeSuccess() {
		LoggingUtil.debug(TAG, "onSubscribeSuccess()");
		nrSubscriptionsSuccessfully++;

		if (!isSubscribeCompleted()) {
			return;
		}
		if(BpbConfig.useSecuredOauth()&& MqttClientManager.getInstance().getConnectionState().isOAuth()){
			UnprocessedMessagesManager.getInstance().tryToPerformProviderKeysExchange();
		}
		onSuccessfullySubscribedToAllTopics();
        isConnectionNotAuthorized = false;
	}


	/**
	 * Reconnects are scheduled only when the connection is down and the SDK is in the foreground.
	 */
	public void startScheduledReconnectIfAllowed(){
		if (!isMqttConnected()) {
            if (SDKForegroundStatus.getInstance().isSdkForeground()) {
                MqttClientManager.getInstance().scheduleReconnect();
            }
		}
	}

	/**
	 * Resolves the type through TopicFactory, then subscribes only if connected and not already
	 * subscribed.
	 */
	public void subscribeToTopic(TopicType topicType) {
		subscribeToTopicIfNeeded(TopicFactory.getTopic(topicType));
	}

	/**
	 * The temporary subscription handler decides whether the topic may be dropped; if it may not,
	 * the subscription stays.
	 */
	public void unsubscribeFromTemporaryTopic(TopicType topicType) {
		if (temporarySubscriptionHandler.shouldUnsubscribeFromTopic(topicType)) {
			unsubscribe(TopicFactory.getTopic(topicType));
		}
	}

	private static class InstanceHolder {
		private static final MqttManager INSTANCE = new MqttManager();
	}
}
