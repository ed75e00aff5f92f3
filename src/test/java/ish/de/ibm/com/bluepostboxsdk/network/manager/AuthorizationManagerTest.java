/*
 * Checks that a web authorization request reports to its callback twice. First it gets the backend
 * rig's answer, "OK". Then it gets an error after a separate MQTT client publishes a refusal on
 * the web authorization response topic, and that refusal's return message becomes the error's
 * message.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

import static org.junit.Assert.assertEquals;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.BpbRig;
import ish.de.ibm.com.bluepostboxsdk.client.WebAuthorizationCallback;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;

public class AuthorizationManagerTest extends BpbRig {
    @Test
    public void passesTheBackendsAnswerAndARefusalToTheCallback() throws Exception {
        register();
        Outcome<String> outcome = new Outcome<>();
        BluePostBoxSDK.getInstance().authorizeWebRequest("https://portal.example/login", "insurer1", outcome.callback(WebAuthorizationCallback.class));
        assertEquals("OK", outcome.await("web authorization"));

        // A plain Paho client with a random id and in-memory persistence plays the insurer; it
        // publishes the refusal at QoS 1 without the retained flag.
        MqttClient insurer = new MqttClient(broker(), "refusing-" + UUID.randomUUID(), new MemoryPersistence());
        insurer.connect();
        insurer.publish(TopicFactory.getWebAuthorizationTopic_Response().getName(),
                "{\"returnCode\":1,\"returnMessage\":\"refused\"}".getBytes(StandardCharsets.UTF_8), 1, false);
        insurer.disconnect();
        insurer.close();
        // The refusal comes in asynchronously on the SDK's subscription, so the test polls until
        // the callback has stored an error.
        await("the refusal", () -> outcome.error != null);
        assertEquals("refused", outcome.error.getMessage());
    }
}
