/*
 * Starts the app through AppRunner and checks that its web view's Cordova plugin manager has
 * entries for both the GesundheitsAppSDK and NorbeFen services, printing the found services on
 * failure.
 */
package de.velrera.meinesi;

import static org.junit.Assert.assertTrue;

import org.apache.cordova.PluginEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsAndKnowsBothPlugins() throws Exception {
        MainActivity activity = AppRunner.startApp();
        Set<String> services = new HashSet<>();
        for (PluginEntry entry : AppRunner.webView(activity).getPluginManager().getPluginEntries()) {
            services.add(entry.service);
        }
        assertTrue(services.toString(), services.contains("GesundheitsAppSDK"));
        assertTrue(services.toString(), services.contains("NorbeFen"));
    }
}
