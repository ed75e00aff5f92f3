/*
 * Keeps one process-wide Paho MqttAndroidClient and drives its lifecycle. connect picks the plain
 * or OAuth endpoint list, builds a fresh MqttClientBase to track status, creates the client if
 * needed and starts an asynchronous connect whose outcome goes to an MqttActionListener. Publish,
 * subscribe and unsubscribe use the same client, and the MqttCallback methods forward lost
 * connections, delivered messages and arrivals to MqttManagerBridge. The client and
 * connectionState fields are shared by all of these; disconnect clears both, which is how
 * connectionLost tells a deliberate shutdown from a failure.
 */
package ish.de.ibm.com.bluepostboxsdk.mqtt2;

import android.content.Context;

import ish.de.ibm.com.bluepostboxsdk.BpbConfig;
import ish.de.ibm.com.bluepostboxsdk.mqtt.MqttActions;
import ish.de.ibm.com.bluepostboxsdk.mqtt.ssl.SocketFactoryProvider;
import ish.de.ibm.com.bluepostboxsdk.network.manager.AuthenticationManager;
import ish.de.ibm.com.bluepostboxsdk.network.manager.PublishContext;
import ish.de.ibm.com.bluepostboxsdk.status.NetworkConnectionStatus;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence;

public class MqttClientManager implements MqttCallback {
   private static final String TAG = MqttClientManager.class.getSimpleName();

   /**
    * Replaced on every connect and set to null by a successful disconnect, so readers other than
    * connectionLost and isConnecting assume a connect has run.
    */
   private MqttClientBase connectionState;
   private Context context;
   private MqttAndroidClient client;
   /**
    * Reused for every connect attempt; subscribe and unsubscribe build their own listeners per
    * call.
    */
   private MqttActionListener actionCallback;

   /**
    * The holder class defers building the singleton until the first getInstance call, and the
    * JVM's class initialisation makes that creation run once.
    */
   private static class InstanceHolder {
      private static final MqttClientManager INSTANCE = new MqttClientManager();
   }

   public static MqttClientManager getInstance() {
      return InstanceHolder.INSTANCE;
   }

   private MqttClientManager() {
      context = BpbConfig.getContext();
      client = null;
      actionCallback = new MqttActionListener(BpbConfig.getContext(), MqttActions.Action.CONNECTING);
   }

   /**
    * connectionState must be set before this runs, which connect does. targetEndpoints must be
    * non-empty because element 0 is logged.
    */
   private MqttConnectOptions createConnectOptions(final String[] targetEndpoints, boolean withOAuth) {
      final int serverType = connectionState.getServerType();
      final MqttConnectOptions opt = new MqttConnectOptions();
      // A persistent session lets the broker keep this client id's subscriptions and queued QoS 1
      // and 2 messages across reconnects, which relies on the stable app id used as client id in
      // connect.
      opt.setCleanSession(false);
      // set EndpointURLs
      opt.setServerURIs(targetEndpoints);
      // Paho takes this value in seconds.
      opt.setConnectionTimeout(10);
      LoggingUtil.debug(TAG, "Trying to connect to the first endpoint: " + targetEndpoints[0]);
      // Type 0 only logs and type 1 installs the pinned TLS factory; any other value leaves the
      // options without a socket factory, so Paho's default applies.
      switch (serverType) {
         case 0: {
            LoggingUtil.debug(TAG, "TCP connection required!");
            break;
         }
         case 1: {
            // Create the SSLSocketFactory and set it in the MQTT Connect Options
            opt.setSocketFactory(SocketFactoryProvider.getSocketFactory());
            LoggingUtil.debug(TAG, "SSL connection required!");
            if (withOAuth) {
               // With OAuth the user name is this fixed string and the password is the current
               // OAuth password from AuthenticationManager.
               opt.setUserName("IMA_OAUTH_ACCESS_TOKEN");
               String pass = AuthenticationManager.getInstance().getOAuthPassword();
               opt.setPassword(pass.toCharArray());
               LoggingUtil.debug(TAG, "SSL connection with OAuth required!");
            }

            break;
         }
         default:
            break;
      }

      return opt;
   }

   private synchronized boolean publishMessage(String topic, String message, boolean retained, int qos, PublishContext context) throws MqttException {
      boolean ret = false;
      MqttMessage m = new MqttMessage(StrUtils.getBytesAsUtf8(message));
      m.setRetained(retained);
      m.setQos(qos);

      LoggingUtil.debug(TAG, ".publish() - Publishing to: " + topic + ", with QoS: " + qos + " with retained flag set to " + retained
          + " message: " + message);
      try {
         // In mockup mode nothing is sent, yet the method still reports success.
         if (!BpbConfig.useMockupData()) {
            IMqttDeliveryToken token = client.publish(topic, m);
            // Attaches the PublishContext so deliveryComplete and isMessagePending can match this
            // token later. It is null when called via publish.
            token.setUserContext(context);

         }

         // Only reached when the publish call returned without throwing; an MqttException is
         // logged and rethrown, so false is never returned.
         ret = true;
      } catch (MqttException me) {
         LoggingUtil.error(TAG, me.getMessage(), me);
         throw me;
      }

      return ret;
   }

   private void connectClient(String[] targetEndpoints, boolean withOAuth) {
      LoggingUtil.debug(TAG, ".connectMqtt() entered");

      final MqttConnectOptions opt = createConnectOptions(targetEndpoints, withOAuth);
      try {
         // The connect is asynchronous: success or failure later arrives through actionCallback,
         // and only immediate errors are caught here.
         client.connect(opt, context, actionCallback);
         LoggingUtil.debug(TAG, ".connectMqtt() clean executed");
      } catch (MqttException e) {
         actionCallback.handleConnectFailure(e);
         connectionState.setConnectionStatus(MqttConnectionStatus.NotConnected);
         LoggingUtil.error(TAG, "Exception caught while attempting to connect to server " + e.getMessage());
      } catch (IllegalStateException e) {
         // Dropping the client makes the next connect build a fresh MqttAndroidClient.
         client.unregisterResources();
         client = null;
         connectionState.setConnectionStatus(MqttConnectionStatus.NotConnected);
         LoggingUtil.error(TAG, "Exception caught while attempting to connect to server IILEGAL STATE Exception " + e.getMessage());
      }
   }

   private void stopReconnecting() {

      ReconnectScheduler.getInstance().stopReconnect();
   }

   public void unsubscribe(String topic) {
      LoggingUtil.debug(TAG, ".unsubscribe() entered");
      // Unsubscribing only needs a client to exist, not an active connection.
      if (isClientCreated()) {
         try {
            final MqttActionListener lst = new MqttActionListener(context, MqttActions.Action.UNSUBSCRIBE);
            client.unsubscribe(topic, context, lst);
         } catch (MqttException e) {
            LoggingUtil.error(TAG, "Exception caught while attempting to unsubscribe from topic " + topic + " cause " + e.getCause());
         }
      }
   }

   public void subscribe(String topic, int QoS) {
      LoggingUtil.debug(TAG, ".subscribe() entered " + topic);
      final boolean connected = isMqttConnected();
      if (connected) {
         try {
            final MqttActionListener lst = new MqttActionListener(context, MqttActions.Action.SUBSCRIBE);
            LoggingUtil.debug(TAG, ".subscribe() - Subscribing to: " + topic + ", with QoS: " + QoS);
            client.subscribe(topic, QoS, context, lst);
         } catch (MqttException e) {
            LoggingUtil.error(TAG, "Exception caught while attempting to subscribe to topic " + topic + " cause " + e.getCause());
         }
      } else {
         // Treating a subscribe while disconnected as a lost connection updates the status and
         // notifies MqttManagerBridge with a null cause.
         connectionLost(null);
      }
   }

   public synchronized void connect(boolean withOAuth) {
      LoggingUtil.debug(TAG, ".connect() entered with oAuth :" + withOAuth);
      // Already connected means no-op, so repeated calls do not replace connectionState or
      // reconnect.
      if (!isMqttConnected()) {
         final String[] endpointURLs = BpbConfig.getEndpointURLs();
         final String[] oauthEndpointURLs = BpbConfig.getOauthEndpointURLs();
         final String[] targetEndpoints;
         if (!withOAuth) {
            targetEndpoints = endpointURLs;
         } else {
            targetEndpoints = oauthEndpointURLs;
         }
         connectionState = new MqttClientBase(targetEndpoints, withOAuth);
         connectionState.setConnectionStatus(MqttConnectionStatus.Connecting);
         if (client == null) {
            LoggingUtil.debug(TAG, "create MqttAndroidClient instance");
            final String clientId = SharedPreferencesUtil.getInstance().getAppId();
            LoggingUtil.debug(TAG, "MQTT clientID: " + clientId);
            final MqttDefaultFilePersistence pers = new MqttDefaultFilePersistence(BpbConfig.getContext().getCacheDir().getAbsolutePath());
            // The single URI here only names the client; the full endpoint list from the connect
            // options decides which servers are tried. An existing client keeps the URI it was
            // created with even if connect is now called with the other endpoint list.
            client = new MqttAndroidClient(context, targetEndpoints[0], clientId, pers);
            client.setCallback(this);
         }
         connectClient(targetEndpoints, withOAuth);
      }
   }

   public boolean isMessagePending(PublishContext value) {
      LoggingUtil.debug(TAG, ".isMessageInPending() entered");
      // A pending token matches only when both its user context and its context value equal those
      // of the given PublishContext; a null value or a missing client gives false.
      if (value != null && client != null) {
         IMqttDeliveryToken[] messages = client.getPendingDeliveryTokens();
         if (messages == null || messages.length == 0) {
            return false;
         }
         for (IMqttDeliveryToken message : messages) {
            if (message != null && message.getUserContext() != null && message.getUserContext() instanceof PublishContext
                && value.getUserContext().equals(((PublishContext) message.getUserContext()).getUserContext())
                && value.getContextValue().equals(((PublishContext) message.getUserContext()).getContextValue())) {
               LoggingUtil.debug(TAG, ".isMessageInPending() entered MESSAGE PENDING FOR DELIVERY FOUND value:" + value.getContextValue());
               return true;
            }
         }
      }
      return false;
   }

   public boolean publish(String topic, String message, int qos) throws MqttException {
      return publish(topic, message, qos, null);
   }

   public boolean publish(String topic, String message, int qos, PublishContext value) throws MqttException {
      LoggingUtil.debug(TAG, ".publish() entered " + topic);
      final boolean connected = isMqttConnected();

      // Short-circuit order matters: publishMessage runs only when the client reports connected
      // and the network is active. For example, when connected but offline, the result is false
      // and nothing is sent or thrown.
      return connected && NetworkConnectionStatus.getInstance().isNetworkActive() &&
          publishMessage(topic, message, false, qos, value);
   }

   public void onConnectSuccess() {
      connectionState.setConnectionStatus(MqttConnectionStatus.Connected);
      // A successful connect ends any reconnect cycle that ReconnectScheduler had running.
      stopReconnecting();
   }

   public synchronized void disconnect() {
      LoggingUtil.debug(TAG, ".disconnect() entered");
      if (!isClientCreated()) {
         return;
      }
      try {
         // Resources are unregistered before disconnecting, and the fields are cleared only if
         // both calls succeed; on an exception the client stays set and the error is only logged.
         client.unregisterResources();
         client.disconnect();
         client = null;
         connectionState = null;
      } catch (Exception e) {
         LoggingUtil.error(TAG, ".disconnect() Exception caught while attempting to disconnect from server " + e.getCause());
      }
   }

   @Override
   public void connectionLost(Throwable cause) {
      LoggingUtil.error(TAG, ".connectionLost() entered", cause);
      if (connectionState == null) {
         return; // disconnect ended the connection on purpose
      }
      // startDisconnect marks the state Disconnecting first, so a loss during a requested shutdown
      // is recorded as Disconnected rather than NotConnected.
      if (connectionState.isDisconnecting()) {
         connectionState.setConnectionStatus(MqttConnectionStatus.Disconnected);
      } else {
         connectionState.setConnectionStatus(MqttConnectionStatus.NotConnected);
      }
      MqttManagerBridge.notifyConnectionLost(cause);
   }

   public void startDisconnect() {
      if (connectionState != null) {
         // Setting Disconnecting before disconnect runs lets connectionLost classify a loss that
         // arrives meanwhile.
         connectionState.setConnectionStatus(MqttConnectionStatus.Disconnecting);
      }
      disconnect();
   }

   @Override
   public void deliveryComplete(IMqttDeliveryToken token) {
      LoggingUtil.debug(TAG, ".deliveryComplete() entered");
      PublishContext userContext = null;
      if (token != null) {
         // The cast assumes that only PublishContext objects are attached as user context, which
         // publishMessage does; publish without a context yields null here.
         userContext = (PublishContext) token.getUserContext();
      }
      MqttManagerBridge.notifyDeliveryComplete(userContext);
   }

   @Override
   public void messageArrived(String topic, MqttMessage message) throws Exception {
      LoggingUtil.debug(TAG, ".messageArrived() entered, isDuplicate:" + message.isDuplicate());
      // The payload is decoded with the platform default charset, while outgoing messages are
      // encoded as UTF-8.
      final String msgDst = new String(message.getPayload());
      LoggingUtil.debug(TAG, ".messageArrived - Message received on topic " + topic + ": message is " + msgDst);
      MqttManagerBridge.notifyMessageArrived(topic, msgDst);
   }

   public boolean isClientCreated() {
      return client != null;
   }

   public boolean isMqttConnected() {
      LoggingUtil.debug(TAG, ".isMqttConnected() entered");
      boolean result = false;
      try {
         if (client != null && client.isConnected()) {
            result = true;
            // Checking the connection also syncs the tracked status to Connected as a side effect.
            connectionState.setConnectionStatus(MqttConnectionStatus.Connected);
         }
      } catch (Exception e) {
         // any failure is treated as not connected
      }
      LoggingUtil.debug(TAG, ".isMqttConnected() - returning " + result);
      return result;
   }

   public boolean isConnecting() {
      // Null-safe, so it returns false before the first connect and after a successful disconnect.
      return connectionState != null && connectionState.isConnecting();
   }

   public void scheduleReconnect() {
      ReconnectScheduler.getInstance().scheduleReconnect();
   }

   public MqttClientBase getConnectionState() {
      return connectionState;
   }
}
