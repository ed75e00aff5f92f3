/*
 * Loads the app through AppRunner, takes the plugin registered as "GesundheitsAppSDK" from the web
 * view's plugin manager and calls its execute directly, with a callback from AppRunner.recording
 * tied to the shared answers list. Each test sends one action, then reads that list, waiting with
 * BpbRig.await where the answer arrives on another thread. It then asserts on the status ordinal
 * and the exact JSON message. The tests cover an action refused before init, the kept activity
 * callback answering repeatedly, and updatePushToken with and without its argument.
 */
package de.velrera.meinesi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvotro.gesundheitsappsdk.UserActivityNotifier;

import ish.de.ibm.com.bluepostboxsdk.BpbConfig;
import ish.de.ibm.com.bluepostboxsdk.BpbRig;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The GesundheitsAppSDK plugin as the Cordova host loads it, before the SDK is initialised. */
@RunWith(RobolectricTestRunner.class)
public class GesundheitsAppSDKPluginTest {
    /**
     * Written from Cordova's pool threads and read by the test thread, hence a copy-on-write list;
     * JUnit makes a new test object per test, so each test starts with an empty one.
     */
    private final List<PluginResult> answers = new CopyOnWriteArrayList<>();
    private CordovaPlugin plugin;
    private CallbackContext callback;

    @Before
    public void setUp() throws Exception {
        MainActivity host = AppRunner.startApp();
        CordovaWebView webView = AppRunner.webView(host);
        plugin = webView.getPluginManager().getPlugin("GesundheitsAppSDK");
        // answers is handed to the recording callback, and every test reads the results sent
        // through this callback from that list.
        callback = AppRunner.recording(webView, "GesundheitsAppSDK", answers);
    }

    @Test
    public void actionNeedingInitAnswersNotInitialisedBeforeInit() throws Exception {
        // No init was sent, so the plugin answers with an error whose data string starts with code
        // 3.
        plugin.execute("getSdkInfo", new JSONArray(), callback);

        PluginResult answer = firstAnswer();
        assertEquals(PluginResult.Status.ERROR.ordinal(), answer.getStatus());
        assertEquals("{\"messageType\":\"ERROR\",\"data\":\"3: Plugin is not initialized. Please call init first.\"}",
                answer.getMessage());
    }

    @Test
    public void registerActivityCallbackAnswersEachUserActivityOnTheKeptCallback() throws Exception {
        plugin.execute("registerActivityCallback", new JSONArray(), callback);
        // getInstance throws IllegalStateException until the notifier exists, and registering
        // answers nothing, so the test polls this call instead of waiting for an answer.
        BpbRig.await("the notifier", () -> {
            try {
                UserActivityNotifier.getInstance();
                return true;
            } catch (IllegalStateException notYet) {
                return false;
            }
        });
        // Registering alone sends no result; results come only from user activity.
        assertTrue(answers.isEmpty());

        UserActivityNotifier.getInstance().onUserActivity();
        UserActivityNotifier.getInstance().onUserActivity();

        // Two activities give two results on one callback; keepCallback true keeps Cordova from
        // dropping the callback after the first.
        assertEquals(2, answers.size());
        assertEquals(PluginResult.Status.OK.ordinal(), answers.get(1).getStatus());
        assertTrue(answers.get(1).getKeepCallback());
        assertEquals("{\"messageType\":\"SUCCESS\",\"data\":[]}", answers.get(1).getMessage());
    }

    @Test
    public void updatePushTokenHandsTheTokenToTheSdkAndAnswersOk() throws Exception {
        plugin.execute("updatePushToken", new JSONArray("[\"push-token-2\"]"), callback);

        assertEquals("{\"messageType\":\"SUCCESS\",\"data\":[]}", firstAnswer().getMessage());
        assertEquals("push-token-2", BpbConfig.getApnsToken());
    }

    @Test
    public void updatePushTokenWithoutTokenAnswersWrongNumberOfArguments() throws Exception {
        plugin.execute("updatePushToken", new JSONArray(), callback);

        assertEquals("{\"messageType\":\"ERROR\",\"data\":\"54: Wrong number of arguments provided.\"}",
                firstAnswer().getMessage());
    }

    /** The plugin answers from Cordova's thread pool. */
    private PluginResult firstAnswer() throws InterruptedException {
        // Polls until at least one result is in; later results stay in the list.
        BpbRig.await("an answer", () -> !answers.isEmpty());
        return answers.get(0);
    }
}
