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
import ish.de.ibm.com.bluepostboxsdk.client.ProviderInfoCallback;
import ish.de.ibm.com.bluepostboxsdk.client.ProvidersCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationData;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationRequestCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.mqtt2.MqttClientManager;
import ish.de.ibm.com.bluepostboxsdk.network.manager.MqttManager;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.eclipse.paho.android.service.MqttService;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the network tests: the backend replacement, the SDK initialised against it and the broker, waiting. After
 * each test it lets the SDK's tasks finish, since Robolectric drops what the main looper still holds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BpbRig {
    public static Backend backend;
    public static String baseUrl;
    /** The attachment letter.pdf of each message that {@link #pushed} pushes. */
    public static final byte[] LETTER = "%PDF-1.4 Ihr Bescheid".getBytes(StandardCharsets.UTF_8);
    private static MqttService service;

    /**
     * Debian's mosquitto on a free loopback port of the tests' own, so that no other backend replacement on the
     * shared broker of start.sh answers the SDK's requests too; started when first asked for.
     */
    public static String broker() {
        return Broker.URI;
    }

    private static final class Broker {
        static final String URI = privateBroker();
    }

    private static String privateBroker() {
        try {
            int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            Path conf = Files.createTempFile("mosquitto", ".conf");
            Files.writeString(conf, "listener " + port + " 127.0.0.1\nallow_anonymous true\npersistence false\n");
            Process broker = new ProcessBuilder("mosquitto", "-c", conf.toString())
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            Runtime.getRuntime().addShutdownHook(new Thread(broker::destroy));
            for (long end = System.currentTimeMillis() + 10_000; ; Thread.sleep(50)) {
                try (Socket ignored = new Socket("127.0.0.1", port)) {
                    return "tcp://127.0.0.1:" + port;
                } catch (IOException notYet) {
                    if (System.currentTimeMillis() > end) {
                        throw notYet;
                    }
                }
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("no broker for the tests: is Debian's mosquitto installed?", e);
        }
    }

    @After
    public void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 300) {
            if (!shadowOf(Looper.getMainLooper()).isIdle() || count(BluePostBoxTask.class, "queueTasks", null) > 0) {
                quietSince = System.currentTimeMillis();
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Starts the backend and connects the SDK once per sandbox; the SDK's singletons and the backend's registrations
     * then serve every later test.
     */
    public static void connect() throws Exception {
        // Robolectric forgets service bindings after each test; a client made later binds through them.
        Application app = RuntimeEnvironment.getApplication();
        if (service == null) {
            service = Robolectric.setupService(MqttService.class);
        }
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), service.onBind(new Intent()));
        if (backend != null) {
            return;
        }
        try (ServerSocket socket = new ServerSocket(0)) {
            baseUrl = "http://127.0.0.1:" + socket.getLocalPort() + "/";
            socket.close();
            backend = Backend.start(broker(), "127.0.0.1", socket.getLocalPort());
        }
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                backend.stop();
            } catch (Exception ignored) {
                // the JVM ends anyway
            }
        }));
        BluePostBoxSDK.getInstance().init(app, sdkParameters());
        BluePostBoxSDK.getInstance().setPasswordCheckDelay(0L);
        Outcome<String> connected = new Outcome<>();
        BluePostBoxSDK.getInstance().connect(connected.callback(MqttConnectCallback.class));
        assertEquals("OK", connected.await("connect"));
    }

    /** The SDK's parameters against the backend and the broker, with the host app's submission size limit. */
    public static BluePostBoxParameters sdkParameters() {
        return new BluePostBoxParameters().setApiKey("key").setEndpointURLs(new String[]{broker()})
                .setOauthEndpointURLs(new String[]{broker()}).setAppVersion("4.14.1").setAppLanguage("de").setBaseRequestUrl(baseUrl)
                .setCallbackBaseURL(baseUrl + "callback").setSendMessageBaseURL(baseUrl + "sendMessage").setMqttTopicTimeout(30)
                .setSubmissionSizeLimit(40 * 1024);
    }

    /**
     * Registers with the backend's one-step registration, as the app does, unless a registration is completed, and
     * waits for its completion; returns the default registration.
     */
    public static RegistrationStatus register() throws Exception {
        connect();
        if (!BluePostBoxSDK.getInstance().existsRegistrationCompleted()) {
            // registered again on the OAuth endpoint, the SDK keeps its connection and subscriptions
            boolean onOAuth = MqttManager.getInstance().isMqttConnected() && MqttClientManager.getInstance().getConnectionState().isOAuth();
            Outcome<Object> known = new Outcome<>();
            BluePostBoxSDK.getInstance().getProviders(known.callback(ProvidersCallback.class));
            known.await("providers");
            known = new Outcome<>();
            BluePostBoxSDK.getInstance().getProviderInfo("insurer1", "de", known.callback(ProviderInfoCallback.class));
            known.await("provider info");
            RegistrationData data = new RegistrationData();
            data.addItem("AuthTokenPart1", "header.payload");
            data.addItem("AuthTokenPart2", ".signature");
            Outcome<RegistrationStatus> completed = new Outcome<>();
            BluePostBoxSDK.getInstance().setRegistrationCallback(completed.callback(RegistrationCallback.class));
            Outcome<RegistrationStatus> started = new Outcome<>();
            BluePostBoxSDK.getInstance().registerWithProviderId("insurer1", 1, 1, data, started.callback(RegistrationRequestCallback.class));
            assertTrue(started.await("register").isStarted());
            await("registration", () -> completed.error != null || completed.body != null && (completed.body.isCompleted() || completed.body.isFailed()));
            assertTrue("registration " + completed.body.getRegistrationStep(), completed.await("registration").isCompleted());
            BluePostBoxSDK.getInstance().setRegistrationCallback(null);
            // the broker keeps the subscriptions of this persistent session from then on
            await("the OAuth subscriptions", () -> (onOAuth || subscribed()) && !SharedPreferencesUtil.getInstance().getSubReadyRequestAllowed());
        }
        await("the OAuth connection", () -> MqttManager.getInstance().isMqttConnected());
        return BluePostBoxSDK.getInstance().getDefaultRegistration();
    }

    /** Has the backend push a message with the subject and {@link #LETTER} and waits until the SDK has stored it. */
    public static Message pushed(String subject) throws Exception {
        String messageId = backend.push(register().getClientId(), subject, "Text", "letter.pdf", "application/pdf", LETTER)
                .get("messageID").getAsString();
        await("the pushed message", () -> BluePostBoxSDK.getInstance().getMessageByMessageID(messageId) != null);
        return BluePostBoxSDK.getInstance().getMessageByMessageID(messageId);
    }

    /** Whether the SDK is connected on the OAuth endpoint and the broker has acknowledged all its subscriptions. */
    public static boolean subscribed() {
        return MqttManager.getInstance().isMqttConnected() && MqttClientManager.getInstance().getConnectionState().isOAuth()
                && count(MqttManager.class, "nrSubscriptionsSuccessfully", MqttManager.getInstance())
                == count(MqttManager.class, "nrTopicsToSubscribe", MqttManager.getInstance());
    }

    /** A count that nothing else shows: one of MqttManager's subscription counters, or the SDK's running tasks. */
    private static int count(Class<?> type, String name, Object owner) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return owner != null ? field.getInt(owner) : ((Map<?, ?>) field.get(null)).size();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Copies what is printed (the backend's log among it) while open; the console still gets every line. */
    public static final class Printed implements AutoCloseable {
        private final PrintStream console = System.out;
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        public Printed() {
            System.setOut(new PrintStream(bytes, true) {
                @Override
                public void println(String line) {
                    console.println(line);
                    super.println(line);
                }
            });
        }

        @Override
        public String toString() {
            return bytes.toString();
        }

        @Override
        public void close() {
            System.setOut(console);
        }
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
