/*
 * Checks how the SDK handles and reports connections: the explicit MQTT connect, the combined
 * internet and MQTT availability check, the network-change callback when the system reports no
 * network, and the reconnect after the MQTT connection drops. Network loss is simulated by
 * clearing the active network on Robolectric's shadow connectivity manager. The active network is
 * then put back in a finally block and announced again, so later tests run online.
 */
package ish.de.ibm.com.bluepostboxsdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.BpbConfig;
import ish.de.ibm.com.bluepostboxsdk.BpbRig;
import ish.de.ibm.com.bluepostboxsdk.client.InternetAvailableCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MqttConnectCallback;
import ish.de.ibm.com.bluepostboxsdk.client.NetworkConnectionChangeCallback;
import ish.de.ibm.com.bluepostboxsdk.connectivity.ConnectivityReceiver;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.mqtt2.MqttConnectionStatus;
import ish.de.ibm.com.bluepostboxsdk.network.manager.MqttManager;
import ish.de.ibm.com.bluepostboxsdk.status.InternetConnectionStatus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class NetworkStateTest extends BpbRig {
    @Test
    public void connectsAndReportsTheNetworkState() throws Exception {
        connect();
        Outcome<String> connected = new Outcome<>();
        BluePostBoxSDK.getInstance().connect(connected.callback(MqttConnectCallback.class));
        assertEquals("OK", connected.await("connect"));
        // Removed once it has answered, so the connect callback does not stay registered.
        BluePostBoxSDK.getInstance().removeConnectCallback();
        Outcome<Boolean> available = new Outcome<>();
        BluePostBoxSDK.getInstance().isInternetAndMqttAvailable(available.callback(InternetAvailableCallback.class));
        assertTrue(available.await("internet and MQTT"));

        // Copy-on-write lists let the callbacks append from SDK threads while the test thread
        // polls the same lists.
        List<InternetConnectionStatus> changes = new CopyOnWriteArrayList<>();
        List<MqttConnectionStatus> mqttChanges = new CopyOnWriteArrayList<>();
        BluePostBoxSDK.getInstance().setNetworkConnectionChangeCallback(new NetworkConnectionChangeCallback() {
            @Override
            public void onMqttConnectionChange(MqttConnectionStatus status) {
                mqttChanges.add(status);
            }

            @Override
            public void onNetworkConnectionChange(InternetConnectionStatus status) {
                changes.add(status);
            }
        });
        // the system's broadcast to the SDK's receiver alone: Paho's service would take the MQTT connection offline
        Context context = BpbConfig.getContext();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        try {
            shadowOf(connectivity).setActiveNetworkInfo(null);
            ConnectivityReceiver.getInstance().onReceive(context, change);
            await("the lost network", () -> changes.contains(InternetConnectionStatus.NotConnected));
            Outcome<Boolean> offline = new Outcome<>();
            BluePostBoxSDK.getInstance().isInternetConnectionAvailable(offline.callback(InternetAvailableCallback.class));
            // Without a network, the availability check fails with the no-network error instead of
            // answering false.
            await("the refusal", () -> offline.error != null);
            assertEquals(BluePostBoxError.noNetworkError().getErrorCode(), offline.error.getErrorCode());
        } finally {
            shadowOf(connectivity).setActiveNetworkInfo(online);
            ConnectivityReceiver.getInstance().onReceive(context, change);
            // An empty list also ends this wait, because the check only waits for a last report
            // that is not NotConnected.
            await("the network back", () -> changes.isEmpty() || changes.get(changes.size() - 1) != InternetConnectionStatus.NotConnected);
        }
        // the connection dropped, as for the switch to the OAuth endpoint: the SDK reconnects and says so
        MqttManager.getInstance().disconnectForOAuth();
        // Both the callback's Connected report and the manager's own connected state are required,
        // so a report alone cannot end the wait early.
        await("the reconnection", () -> mqttChanges.contains(MqttConnectionStatus.Connected) && MqttManager.getInstance().isMqttConnected());
        // Cleared so the callback does not outlive this test.
        BluePostBoxSDK.getInstance().setNetworkConnectionChangeCallback(null);
    }
}
