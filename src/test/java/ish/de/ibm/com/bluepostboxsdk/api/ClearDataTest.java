package ish.de.ibm.com.bluepostboxsdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.BpbRig;
import ish.de.ibm.com.bluepostboxsdk.client.ClearAppDataCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MqttConnectCallback;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ClearDataTest extends BpbRig {
    @Test
    public void clearsTheAppDataAndTellsTheServerOnTheNextConnect() throws Exception {
        RegistrationStatus registration = register();
        String oldAppId = BluePostBoxSDK.getInstance().getAppIdentifier();
        Outcome<String> cleared = new Outcome<>();
        BluePostBoxSDK.getInstance().clearData(cleared.callback(ClearAppDataCallback.class));
        assertEquals("OK", cleared.await("clear data"));
        String newAppId = BluePostBoxSDK.getInstance().getAppIdentifier();
        assertNotEquals(oldAppId, newAppId);
        assertFalse(BluePostBoxSDK.getInstance().existsRegistrationActive());

        Outcome<String> connected = new Outcome<>();
        BluePostBoxSDK.getInstance().connect(connected.callback(MqttConnectCallback.class));
        assertEquals("OK", connected.await("connect"));
        BluePostBoxSDK.getInstance().removeConnectCallback();
        String moved = "\"appIdentifier\":\"" + newAppId + "\",\"clientID\":\"" + registration.getClientId() + "\"";
        await("the deactivation on the server", () -> {
            try (InputStream received = new URL(baseUrl + "received").openStream()) {
                return new String(received.readAllBytes(), StandardCharsets.UTF_8).contains(moved);
            } catch (IOException e) {
                return false;
            }
        });
        register();
    }
}
