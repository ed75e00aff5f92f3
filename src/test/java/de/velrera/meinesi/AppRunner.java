package de.velrera.meinesi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.ibm.ish.documentscansdk.CameraStandIn;
import com.ibm.ish.documentscansdk.SurfaceStandIn;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.eclipse.paho.android.service.MqttService;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The README's start command (start.sh): starts MainActivity under Robolectric and plays the web page's part.
 * It reads plugin calls, one a line as {@code SERVICE ACTION JSON-ARGS}, from the file named by the system
 * property {@code calls} or from standard input, hands each to the plugin through the activity's PluginManager
 * as cordova.exec does, and prints every reply, later ones too, until no reply came for {@code quiet.ms}.
 * A line {@code @ wait} waits until every earlier call has replied, or no reply came for {@code quiet.ms}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraStandIn.class, SurfaceStandIn.class, BitmapStandIn.class, BitmapFactoryStandIn.class})
public class AppRunner {
    private static final AtomicLong lastReply = new AtomicLong();
    private static final Set<String> unanswered = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppRunner.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Starts the app's activity. Robolectric's WebView loads no page, so this plays the system WebView's part and
     * reports the start page started and finished, as it would once loaded; else Cordova's load timeout shows
     * "Application Error" 20 s later.
     */
    static MainActivity startApp() throws ReflectiveOperationException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView view = (WebView) webView(activity).getView();
        String url = shadowOf(view).getLastLoadedUrl();
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        return activity;
    }

    static CordovaWebView webView(CordovaActivity activity) throws ReflectiveOperationException {
        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        return (CordovaWebView) appView.get(activity);
    }

    /** A CallbackContext that adds each of the plugin's answers to the list. */
    static CallbackContext recording(CordovaWebView webView, String callbackId, List<PluginResult> answers) {
        return new CallbackContext(callbackId, webView) {
            @Override
            public void sendPluginResult(PluginResult result) {
                answers.add(result);
            }
        };
    }

    @Test
    public void run() throws Exception {
        // The system binds Paho's MqttService for the messaging SDK; Robolectric binds no service by itself.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                Robolectric.setupService(MqttService.class).onBind(new Intent()));
        MainActivity activity = startApp();
        Screens.host = activity;
        Screens.openStarted();
        CordovaWebView webView = webView(activity);
        PluginManager plugins = webView.getPluginManager();
        System.out.println("started " + activity.getClass().getName() + "; plugins: " + services(plugins));
        String file = System.getProperty("calls");
        BufferedReader in = new BufferedReader(file == null || file.isEmpty()
                ? new InputStreamReader(System.in, StandardCharsets.UTF_8) : new FileReader(file));
        int number = 0;
        long quiet = Long.getLong("quiet.ms", 3000);
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("@")) {
                System.out.println("> " + line);
                if (line.substring(1).trim().equals("wait")) {
                    waitForReplies(quiet);
                } else {
                    Screens.drive(line.substring(1));
                }
                continue;
            }
            String[] parts = line.split("\\s+", 3);
            String service = parts[0];
            String action = parts.length > 1 ? parts[1] : "";
            String rawArgs = parts.length > 2 ? parts[2] : "[]";
            exec(plugins, webView, service, action, service + "." + action + "#" + (++number), rawArgs);
        }
        lastReply.set(System.currentTimeMillis());
        while (System.currentTimeMillis() - lastReply.get() < quiet) {
            idle();
        }
        System.out.println("done");
    }

    /** Runs the app until every call so far has replied, or none replied for quiet ms. */
    private static void waitForReplies(long quiet) throws Exception {
        lastReply.set(System.currentTimeMillis());
        while (System.currentTimeMillis() - lastReply.get() < quiet && !unanswered.isEmpty()) {
            idle();
        }
    }

    /** What PluginManager.exec does, on a bridge thread of its own, with a CallbackContext that prints. */
    private static void exec(PluginManager plugins, CordovaWebView webView, String service, String action,
                             String callbackId, String rawArgs) throws Exception {
        System.out.println("> " + callbackId + " " + rawArgs);
        String className = null;
        for (PluginEntry entry : plugins.getPluginEntries()) {
            if (entry.service.equals(service)) {
                className = entry.pluginClass;
            }
        }
        String missing = className == null ? "no plugin named " + service + " in config.xml" : null;
        try {
            if (className != null) {
                Class.forName(className);
            }
        } catch (ClassNotFoundException e) {
            missing = "the plugin class " + className + " is not in the build";
        }
        if (missing != null) {
            System.out.println("< " + callbackId + " ERROR " + missing);
            return;
        }
        CordovaPlugin plugin = plugins.getPlugin(service);
        unanswered.add(callbackId);
        CallbackContext callbackContext = new CallbackContext(callbackId, webView) {
            @Override
            public void sendPluginResult(PluginResult result) {
                lastReply.set(System.currentTimeMillis());
                unanswered.remove(callbackId);
                String status = PluginResult.StatusMessages[result.getStatus()];
                System.out.println("< " + callbackId + " " + status + " " + result.getMessage()
                        + (result.getKeepCallback() ? " (more to come)" : ""));
                super.sendPluginResult(result);
            }
        };
        Thread bridge = new Thread(() -> {
            try {
                new JSONArray(rawArgs);
                if (!plugin.execute(action, rawArgs, callbackContext)) {
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
                }
            } catch (Exception e) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION, e.toString()));
            }
        }, "bridge " + callbackId);
        bridge.start();
        while (bridge.isAlive()) {
            idle();
        }
    }

    private static void idle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Screens.openStarted();
        Thread.sleep(10);
    }

    private static String services(PluginManager plugins) {
        StringBuilder names = new StringBuilder();
        for (PluginEntry entry : plugins.getPluginEntries()) {
            names.append(names.length() == 0 ? "" : ", ").append(entry.service);
        }
        return names.toString();
    }
}
