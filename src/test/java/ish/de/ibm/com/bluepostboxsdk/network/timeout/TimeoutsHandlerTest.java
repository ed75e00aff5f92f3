/*
 * Checks that a languages request the backend rig leaves unanswered ends in a request-timeout
 * error on its callback. A polling loop idles Robolectric's main looper so that the timeout ticks
 * run, and it fails after 90 seconds.
 */
package ish.de.ibm.com.bluepostboxsdk.network.timeout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.BpbRig;
import ish.de.ibm.com.bluepostboxsdk.client.LanguagesCallback;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.Language;

import java.util.List;

import org.junit.Test;

public class TimeoutsHandlerTest extends BpbRig {
    @Test
    public void aRequestTheServerLeavesUnansweredFailsWithATimeout() throws Exception {
        connect();
        backend.unanswered.add("/languages");
        try {
            Outcome<List<Language>> languages = new Outcome<>();
            BluePostBoxSDK.getInstance().getAvailableLanguages(languages.callback(LanguagesCallback.class));
            // the topic timeout of BpbRig (30 s), counted in ticks of 5 s while connected
            for (long end = System.currentTimeMillis() + 90_000; languages.error == null && languages.body == null; Thread.sleep(50)) {
                // 90 seconds leaves room for the 30-second timeout plus the 5-second ticks before
                // the test gives up.
                assertTrue("no timeout", System.currentTimeMillis() < end);
                // Idling the main looper runs the tasks posted to it; without this, nothing on
                // that looper would run under Robolectric and no timeout would arrive.
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(BluePostBoxError.requestTimeoutException().getErrorCode(), languages.error.getErrorCode());
        } finally {
            // Removing the path in finally lets later tests get answers for languages again.
            backend.unanswered.remove("/languages");
        }
    }
}
