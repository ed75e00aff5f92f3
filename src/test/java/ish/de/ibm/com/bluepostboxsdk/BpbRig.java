package ish.de.ibm.com.bluepostboxsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import insurerbackend.Backend;

import ish.de.ibm.com.bluepostboxsdk.client.MqttConnectCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared setup of the network tests: the backend replacement, the SDK initialised against it and the broker, waiting. */
public final class BpbRig {
    public static final String BROKER = "tcp://127.0.0.1:1883";
    public static Backend backend;
    public static String baseUrl;

    private BpbRig() {
    }

    /**
     * Starts the backend and connects the SDK once per sandbox; the SDK's singletons and the backend's registrations
     * then serve every later test.
     */
    public static void connect() throws Exception {
        if (backend != null) {
            return;
        }
        try (ServerSocket socket = new ServerSocket(0)) {
            baseUrl = "http://127.0.0.1:" + socket.getLocalPort() + "/";
            socket.close();
            backend = Backend.start(BROKER, "127.0.0.1", socket.getLocalPort());
        }
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                backend.stop();
            } catch (Exception ignored) {
                // the JVM ends anyway
            }
        }));
        Application app = RuntimeEnvironment.getApplication();
        MqttService service = Robolectric.setupService(MqttService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), service.onBind(new Intent()));
        BluePostBoxParameters parameters = new BluePostBoxParameters().setApiKey("key").setEndpointURLs(new String[]{BROKER})
                .setOauthEndpointURLs(new String[]{BROKER}).setAppVersion("4.14.1").setAppLanguage("de").setBaseRequestUrl(baseUrl)
                .setCallbackBaseURL(baseUrl + "callback").setSendMessageBaseURL(baseUrl + "sendMessage").setMqttTopicTimeout(30);
        BluePostBoxSDK.getInstance().init(app, parameters);
        BluePostBoxSDK.getInstance().setPasswordCheckDelay(0L);
        Outcome<String> connected = new Outcome<>();
        BluePostBoxSDK.getInstance().connect(connected.callback(MqttConnectCallback.class));
        assertEquals("OK", connected.await("connect"));
    }

    /** What an SDK callback received: the response body, or the error. */
    public static final class Outcome<T> {
        public volatile T body;
        public volatile BluePostBoxError error;
        private volatile boolean done;

        /** A callback of the given SDK callback type that records into this outcome. */
        @SuppressWarnings("unchecked")
        public <C> C callback(Class<C> type) {
            return (C) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
                if ("onSuccess".equals(method.getName())) {
                    body = (T) ((Response<?>) args[0]).getBody();
                    done = true;
                } else if ("onFailure".equals(method.getName())) {
                    error = (BluePostBoxError) args[0];
                    done = true;
                }
                return method.getName().equals("hashCode") ? 0 : method.getName().equals("equals") ? proxy == args[0] : null;
            });
        }

        /** Waits for the call's end and returns the body; a failure fails the test. */
        public T await(String what) throws InterruptedException {
            BpbRig.await(what, () -> done);
            assertNull(what + " failed: " + (error == null ? null : error.getMessage()), error);
            return body;
        }
    }

    /** Runs the main looper until the condition holds or 30 s have passed. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
