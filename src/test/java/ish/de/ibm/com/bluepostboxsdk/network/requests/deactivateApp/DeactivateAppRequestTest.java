/*
 * Clears the SDK's data after a registration and checks the result: a new app identifier, no
 * active registration, and a deactivate-app request waiting as an unprocessed message. After the
 * next connect, the test waits until that request's entry is gone and its response topic has left
 * the open subscriptions. The backend's received data must then hold the new app identifier next
 * to the old client id.
 */
package ish.de.ibm.com.bluepostboxsdk.network.requests.deactivateApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.BpbRig;
import ish.de.ibm.com.bluepostboxsdk.client.ClearAppDataCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MqttConnectCallback;
import ish.de.ibm.com.bluepostboxsdk.database.unpublishedmessages.UnprocessedMessageDao;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class DeactivateAppRequestTest extends BpbRig {
    @Test
    public void clearingTheDataDeactivatesTheOldAppIdentifierOnTheNextConnect() throws Exception {
        RegistrationStatus registration = register();
        String old = BluePostBoxSDK.getInstance().getAppIdentifier();
        settle(); // the data goes while no task of the SDK still uses the database
        Outcome<String> cleared = new Outcome<>();
        BluePostBoxSDK.getInstance().clearData(cleared.callback(ClearAppDataCallback.class));
        assertEquals("OK", cleared.await("clearing the data"));
        String renewed = BluePostBoxSDK.getInstance().getAppIdentifier();
        assertNotEquals(old, renewed);
        assertFalse(BluePostBoxSDK.getInstance().existsRegistrationActive());
        // The deactivate-app request waits in the unprocessed queue until the connect below lets
        // it go out.
        assertNotNull(UnprocessedMessageDao.getInstance().findByTopic(TopicFactory.getDeactivateAppTopic_Request()));

        Outcome<String> connected = new Outcome<>();
        BluePostBoxSDK.getInstance().connect(connected.callback(MqttConnectCallback.class));
        assertEquals("OK", connected.await("connect"));
        BluePostBoxSDK.getInstance().removeConnectCallback();
        // The deactivation counts as answered when its queue entry is gone and its response topic
        // has left the open subscriptions.
        await("the answered deactivation", () -> UnprocessedMessageDao.getInstance().findByTopic(TopicFactory.getDeactivateAppTopic_Request()) == null
                && !TopicFactory.MQTT_OPEN_TOPICS_SUBSCRIBE.contains(TopicFactory.getDeactivateAppTopic_Response()));
        try (InputStream received = new URL(baseUrl + "received").openStream()) {
            // Expects the renewed identifier with the client id of the registration that clearing
            // removed; the match depends on the exact field order and JSON formatting.
            assertTrue(new String(received.readAllBytes(), StandardCharsets.UTF_8)
                    .contains("\"appIdentifier\":\"" + renewed + "\",\"clientID\":\"" + registration.getClientId() + "\""));
        }
    }
}
