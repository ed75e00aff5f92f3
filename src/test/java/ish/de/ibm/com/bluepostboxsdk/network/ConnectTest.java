/*
 * Runs SDK network calls on the BpbRig test base, which connects the MQTT manager. Each test calls
 * BpbRig.connect, wraps an SDK callback interface in an Outcome, and awaits its result or error.
 * One test feeds a subscribe failure straight into an MqttActionListener. It checks that the
 * failure reaches the registered connect callback as the not-connected error.
 */
package ish.de.ibm.com.bluepostboxsdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.BpbRig;
import ish.de.ibm.com.bluepostboxsdk.client.LanguagesCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MqttConnectCallback;
import ish.de.ibm.com.bluepostboxsdk.client.ProviderInfoCallback;
import ish.de.ibm.com.bluepostboxsdk.client.ProvidersCallback;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.Language;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;
import ish.de.ibm.com.bluepostboxsdk.model.ProviderInfo;
import ish.de.ibm.com.bluepostboxsdk.mqtt.MqttActions;
import ish.de.ibm.com.bluepostboxsdk.mqtt2.MqttActionListener;
import ish.de.ibm.com.bluepostboxsdk.network.manager.MqttManager;

import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ConnectTest extends BpbRig {
    @Test
    public void connectsAndSubscribes() throws Exception {
        BpbRig.connect();
        assertTrue(MqttManager.getInstance().isMqttConnected());
    }

    @Test
    public void aFailedSubscriptionReachesTheConnectCallback() throws Exception {
        BpbRig.connect();
        // Outcome.callback builds an implementation of the given callback interface, and await
        // returns the result that reached it.
        BpbRig.Outcome<String> connection = new BpbRig.Outcome<>();
        BluePostBoxSDK.getInstance().connect(connection.callback(MqttConnectCallback.class));
        assertEquals("OK", connection.await("connect"));
        // A SUBSCRIBE listener is sent onFailure with a null token and the subscribe-failed
        // reason. BpbRig.await then polls until the connect callback has received an error.
        new MqttActionListener(RuntimeEnvironment.getApplication(), MqttActions.Action.SUBSCRIBE)
                .onFailure(null, new MqttException(MqttException.REASON_CODE_SUBSCRIBE_FAILED));
        BpbRig.await("the failure", () -> connection.error != null);
        BluePostBoxSDK.getInstance().removeConnectCallback();
        // The subscription failure surfaces as the not-connected error code, not as a code of its
        // own.
        assertEquals(BluePostBoxError.mqttNotConnectedError().getErrorCode(), connection.error.getErrorCode());
    }

    @Test
    public void fetchesProvidersProviderInfoAndLanguages() throws Exception {
        BpbRig.connect();
        BpbRig.Outcome<List<Provider>> providers = new BpbRig.Outcome<>();
        BluePostBoxSDK.getInstance().getProviders(providers.callback(ProvidersCallback.class));
        // Provider info for insurer1 in German lists 2 supported registrations, and the first
        // available language is de.
        assertEquals("insurer1", providers.await("providers").get(0).getProviderID());

        BpbRig.Outcome<ProviderInfo> info = new BpbRig.Outcome<>();
        BluePostBoxSDK.getInstance().getProviderInfo("insurer1", "de", info.callback(ProviderInfoCallback.class));
        assertEquals(2, info.await("provider info").getSupportedRegistrations().size());

        BpbRig.Outcome<List<Language>> languages = new BpbRig.Outcome<>();
        BluePostBoxSDK.getInstance().getAvailableLanguages(languages.callback(LanguagesCallback.class));
        assertEquals("de", languages.await("languages").get(0).getLanguageISO());
    }
}
