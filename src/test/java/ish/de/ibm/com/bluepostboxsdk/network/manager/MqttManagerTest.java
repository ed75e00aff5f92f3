/*
 * Tests what the MQTT layer does while disconnected. A publish made offline is stored as an
 * unprocessed message for its topic and sent after reconnecting, which the backend's printed
 * output and the emptied queue confirm. A subscribe after disconnecting leaves the client
 * disconnected without throwing. The reconnect helper connects through the SDK's connect callback,
 * waits for "OK" and then removes that callback.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.BpbRig;
import ish.de.ibm.com.bluepostboxsdk.client.MqttConnectCallback;
import ish.de.ibm.com.bluepostboxsdk.database.unpublishedmessages.UnprocessedMessageDao;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.mqtt2.MqttClientManager;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;

import org.junit.Test;

public class MqttManagerTest extends BpbRig {
    /** Connects the SDK again after the test disconnected it. */
    private static void reconnect() throws Exception {
        Outcome<String> connected = new Outcome<>();
        BluePostBoxSDK.getInstance().connect(connected.callback(MqttConnectCallback.class));
        assertEquals("OK", connected.await("reconnect"));
        BluePostBoxSDK.getInstance().removeConnectCallback();
    }

    @Test
    public void keepsAPublishWhileDisconnectedAndSendsItAfterReconnecting() throws Exception {
        RegistrationStatus registration = register();
        Printed printed = new Printed();
        // The backend's output is captured only while this block is open, so the acknowledgement
        // must show up before it closes.
        try (printed) {
            MqttManager.getInstance().disconnect();
            ReceivedDataManager.getInstance().publishSendDataResponse(registration.getProviderId(), registration.getClientId(),
                    "sent-after-reconnect", 0, "OK");
            // Right after the offline publish, a stored entry for the send-data request topic
            // shows that the message was queued.
            assertNotNull(UnprocessedMessageDao.getInstance().findByTopic(TopicFactory.getSendDataTopic_Request()));
            reconnect();
            await("the queued acknowledgement at the backend", () -> printed.toString().contains("sent-after-reconnect"));
        }
        // The queue entry may outlive the backend's receipt, so its removal gets its own wait
        // after the capture is closed.
        await("the emptied queue", () -> UnprocessedMessageDao.getInstance().findByTopic(TopicFactory.getSendDataTopic_Request()) == null);
    }

    @Test
    public void aSubscriptionAfterDisconnectingIsDroppedQuietly() throws Exception {
        connect();
        MqttManager.getInstance().disconnect();
        try {
            // Subscribing with no connection is expected not to throw; the test then only confirms
            // the client is still disconnected.
            MqttClientManager.getInstance().subscribe(TopicFactory.getProvidersTopic_Response().getName(), 1);
            assertFalse(MqttManager.getInstance().isMqttConnected());
        } finally {
            // Reconnecting in finally leaves the SDK connected for what follows, even when the
            // assertion fails.
            reconnect();
        }
    }
}
