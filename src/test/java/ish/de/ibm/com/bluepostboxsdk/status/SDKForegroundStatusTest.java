/*
 * Checks that SDKForegroundStatus counts started and stopped activities and tells registered
 * listeners only when the app crosses between foreground and background.
 */
package ish.de.ibm.com.bluepostboxsdk.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SDKForegroundStatusTest {
    @Test
    public void listenersHearOnlyTheChangesBetweenForegroundAndBackground() {
        SDKForegroundStatus status = SDKForegroundStatus.getInstance();
        List<String> events = new ArrayList<>();
        status.registerAppStateListener(new IAppStateListener() {
            @Override
            public void onAppInForeground() {
                events.add("foreground");
            }

            @Override
            public void onAppInBackground() {
                events.add("background");
            }
        });
        // The singleton is expected to report foreground before any activity event arrives.
        assertTrue(status.isSdkForeground());

        // Two starts then one stop leave one activity running, so the status must stay foreground.
        status.onActivityStarted(null);
        status.onActivityStarted(null);
        status.onActivityStopped(null);
        assertTrue(status.isSdkForeground());
        status.onActivityStopped(null);
        assertFalse(status.isSdkForeground());
        status.onActivityStarted(null);

        // The first two starts add nothing because the app is already foreground; only the drop to
        // zero and the start after it are heard.
        assertEquals("[background, foreground]", events.toString());
    }
}
