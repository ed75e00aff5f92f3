/*
 * Stands in for the insurer's messaging backend (outside server logic that can't be had): answers
 * the app's MQTT request topics on a broker, keeps per-app registrations, keys and messages in
 * memory, and pushes messages to registered apps. RestServer serves its HTTP part. Start it with
 * main (see the README) or in-process with start(); run one per broker.
 */
package insurerbackend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public final class Backend implements MqttCallbackExtended {

    static final String PROVIDER_ID = "insurer1";
    static final String LANGUAGE = "de";
    static final String LANGUAGE_FILE_VERSION = "1";
    static final String LANGUAGE_FILE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<resources language=\"de\" version=\"1\">\n"
            + "    <string name=\"provider_name\">Lokale Testversicherung</string>\n</resources>\n";
    private static final int TWO_STEP_REGISTRATION = 2;
    private static final long TOKEN_SECONDS = 3600;
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    private static final String[] REQUEST_TOPICS = {"/providers", "/providerInfo", "/languages", "/register", "/providerKeys",
            "/verifyRegistration", "/resendVerificationCode", "/synchronize", "/deregister", "/changeAppIdentifier",
            "/deactivateApp", "/webAuth", "/migration", "/syncStructure", "/data/clientData", "/data/sync", "/data/attachment",
            "/data/archive", "/data/archivedData", "/data/delete", "/data/confirm", "/data/response", "/data/sync/response",
            "/data/serverData/response"};

    /** One registration of an app with the provider. */
    static final class Registration {
        String appId;
        String clientId;
        String correlationId;
        int registrationId;
        String dataHash;
        RSAPublicKey appKey;
        byte[] clientKey;
        KeyPair issued;
        String accessToken;
        String refreshToken;
        String verificationCode;
        long codeExpiry;
        int retriesLeft;
        boolean completed;
        JsonObject registerReply;
    }

    /** A message in plain text, sent by the app or pushed to it, with its owner. */
    static final class Stored {
        final String clientId;
        final JsonObject message;
        final String pushCorrelationId;
        final String sentDate = ISO.format(Instant.now());

        Stored(String clientId, JsonObject message, String pushCorrelationId) {
            this.clientId = clientId;
            this.message = message;
            this.pushCorrelationId = pushCorrelationId;
        }
    }

    /** Refuses a request with a return code. */
    static final class Refusal extends Exception {
        final int code;
        final JsonObject details;

        Refusal(int code, String message) {
            this(code, message, null);
        }

        Refusal(int code, String message, JsonObject details) {
            super(message);
            this.code = code;
            this.details = details;
        }
    }

    private final Gson gson = new Gson();
    private final KeyPair providerKey;
    private final String httpBase;
    private final MqttClient mqtt;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Map<String, Registration> byClientId = new LinkedHashMap<>();
    private final Map<String, Registration> byCorrelationId = new HashMap<>();
    private final Map<String, Stored> messages = new LinkedHashMap<>();
    private final Map<String, JsonObject> clientDataReplies = new HashMap<>();
    private final Map<String, TreeMap<Integer, byte[]>> segments = new HashMap<>();
    private final Map<String, Integer> lastSegments = new HashMap<>();
    private final List<JsonElement> syncedNodes = new ArrayList<>();
    private final List<JsonElement> syncedAdditionalInfos = new ArrayList<>();
    /** App and SDK versions ("app/sdk") that the provider no longer serves: their requests are refused with code 13. */
    private final Set<String> incompatible = new HashSet<>();
    private RestServer rest;
    /** Request topics left unanswered, as by a server that is down; only a test sets them. */
    public final Set<String> unanswered = ConcurrentHashMap.newKeySet();

    private Backend(String brokerUri, String httpBase) throws GeneralSecurityException, MqttException {
        this.providerKey = Crypto.newRsaKeyPair();
        this.httpBase = httpBase;
        this.mqtt = new MqttClient(brokerUri, "insurer-backend-" + UUID.randomUUID(), new MemoryPersistence());
    }

    /**
     * Arguments (or system properties): broker URI (backend.broker, default tcp://127.0.0.1:1883),
     * HTTP port (backend.http.port, default 8089); backend.host names this machine in given URLs.
     */
    public static void main(String[] args) throws Exception {
        String broker = args.length > 0 ? args[0] : System.getProperty("backend.broker", "tcp://127.0.0.1:1883");
        int port = Integer.parseInt(args.length > 1 ? args[1] : System.getProperty("backend.http.port", "8089"));
        start(broker, System.getProperty("backend.host", "127.0.0.1"), port);
    }

    public static Backend start(String brokerUri, String host, int httpPort) throws Exception {
        Backend backend = new Backend(brokerUri, "http://" + host + ":" + httpPort);
        backend.rest = new RestServer(backend, host, httpPort);
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        options.setAutomaticReconnect(true);
        options.setMaxInflight(1000);
        backend.mqtt.setCallback(backend);
        backend.mqtt.connect(options);
        log("broker " + brokerUri + ", HTTP " + backend.httpBase + "/");
        return backend;
    }

    public void stop() throws MqttException {
        rest.stop();
        mqtt.disconnectForcibly();
        mqtt.close();
        worker.shutdownNow();
    }

    static void log(String line) {
        System.out.println("[backend] " + line);
    }

    static String iso(long millis) {
        return ISO.format(Instant.ofEpochMilli(millis));
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A JSON object of key/value pairs; null values are left out. */
    static JsonObject json(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            String key = (String) pairs[i];
            Object value = pairs[i + 1];
            if (value instanceof JsonElement) {
                object.add(key, (JsonElement) value);
            } else if (value instanceof Number) {
                object.addProperty(key, (Number) value);
            } else if (value instanceof Boolean) {
                object.addProperty(key, (Boolean) value);
            } else if (value != null) {
                object.addProperty(key, value.toString());
            }
        }
        return object;
    }

    static JsonObject ok(Object... pairs) {
        JsonObject reply = json(pairs);
        reply.addProperty("returnCode", 0);
        reply.addProperty("returnMessage", "OK");
        return reply;
    }

    static String str(JsonObject object, String key) {
        JsonElement element = object == null ? null : object.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static JsonArray array(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
    }

    // ---- MQTT ----

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        try {
            for (String topic : REQUEST_TOPICS) {
                mqtt.subscribe(topic, 1);
            }
        } catch (MqttException e) {
            log("subscribe failed: " + e);
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        log("connection lost: " + cause);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        if (unanswered.contains(topic)) {
            log("left unanswered: " + topic);
            return;
        }
        byte[] payload = message.getPayload();
        worker.execute(() -> handle(topic, new String(payload, StandardCharsets.UTF_8)));
    }

    void publish(String topic, JsonObject body) {
        try {
            mqtt.publish(topic, gson.toJson(body).getBytes(StandardCharsets.UTF_8), 1, false);
        } catch (MqttException e) {
            log("publish to " + topic + " failed: " + e);
        }
    }

    synchronized void handle(String topic, String text) {
        JsonObject request = null;
        try {
            if (text.contains("segmented")) {
                text = addSegment(JsonParser.parseString(text).getAsJsonObject());
                if (text == null) {
                    return;
                }
            }
            request = JsonParser.parseString(text).getAsJsonObject();
            if (incompatible.contains(str(request, "appVersion") + "/" + str(request, "sdkVersion"))) {
                throw new Refusal(13, "upgrade required", json("appVersion", str(request, "appVersion"), "sdkVersion", str(request, "sdkVersion")));
            }
            JsonObject reply = answer(topic, request);
            if (reply != null) {
                publish(topic + "/response/" + replyId(topic, request), reply);
            }
        } catch (Exception e) {
            log(topic + " refused: " + e.getMessage());
            if (request != null && !topic.endsWith("/response")) {
                JsonObject reply = json("returnCode", e instanceof Refusal ? ((Refusal) e).code : 1, "returnMessage", String.valueOf(e.getMessage()),
                        "correlationID", str(request, "correlationID"), "registrationCorrelationID", str(request, "registrationCorrelationID"));
                if (e instanceof Refusal && ((Refusal) e).details != null) {
                    ((Refusal) e).details.entrySet().forEach(detail -> reply.add(detail.getKey(), detail.getValue()));
                }
                publish(topic + "/response/" + replyId(topic, request), reply);
            }
        }
    }

    private static String replyId(String topic, JsonObject request) {
        switch (topic) {
            case "/changeAppIdentifier":
                return str(request, "originalAppIdentifier");
            case "/deactivateApp":
                return str(request, "newAppIdentifier");
            default:
                return str(request, "appIdentifier");
        }
    }

    /** Buffers a segment; returns the joined JSON once its group is complete. */
    private String addSegment(JsonObject segment) {
        String group = str(segment, "groupID");
        int sequence = segment.get("segmentSequence").getAsInt();
        TreeMap<Integer, byte[]> parts = segments.computeIfAbsent(group, g -> new TreeMap<>());
        parts.put(sequence, Crypto.unb64(str(segment, "segmentData")));
        if (segment.has("lastSegment") && segment.get("lastSegment").getAsBoolean()) {
            lastSegments.put(group, sequence);
        }
        Integer last = lastSegments.get(group);
        if (last == null || parts.firstKey() != 1 || parts.lastKey() != (int) last || parts.size() != last) {
            return null;
        }
        segments.remove(group);
        lastSegments.remove(group);
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        parts.values().forEach(joined::writeBytes);
        log("segment group " + group + " complete (" + last + " segments)");
        return joined.toString(StandardCharsets.UTF_8);
    }

    private JsonObject answer(String topic, JsonObject request) throws Exception {
        switch (topic) {
            case "/providers":
                JsonArray providers = new JsonArray();
                providers.add(provider(false));
                return ok("checksum", Crypto.sha512(providers.toString().getBytes(StandardCharsets.UTF_8)),
                        "defaultProviderID", PROVIDER_ID, "providers", providers);
            case "/providerInfo":
                JsonObject info = provider(true);
                return ok("checksum", Crypto.sha512(info.toString().getBytes(StandardCharsets.UTF_8)),
                        "templateLanguage", str(request, "templateLanguage"), "provider", info);
            case "/languages":
                JsonArray languages = new JsonArray();
                languages.add(json("language", LANGUAGE, "localizationFileVersion", LANGUAGE_FILE_VERSION,
                        "localizationFileChecksum", Crypto.sha512(LANGUAGE_FILE.getBytes(StandardCharsets.UTF_8))));
                return ok("languages", languages);
            case "/register":
                return register(request, str(request, "appIdentifier"));
            case "/providerKeys":
                return providerKeys(request);
            case "/verifyRegistration":
                return verify(request);
            case "/resendVerificationCode":
                return resendCode(request);
            case "/synchronize":
                return synchronize(request);
            case "/deregister":
                Registration gone = registration(str(request, "clientID"));
                forget(gone);
                if (request.has("deleteData") && request.get("deleteData").getAsBoolean()) {
                    messages.values().removeIf(stored -> stored.clientId.equals(gone.clientId));
                }
                log("deregistered client " + gone.clientId);
                return ok("correlationID", str(request, "correlationID"));
            case "/changeAppIdentifier":
                return changeAppIdentifier(request);
            case "/deactivateApp":
                return deactivateApp(request);
            case "/webAuth":
                return webAuthorization(request);
            case "/migration":
                return migration(request);
            case "/data/clientData":
                return clientData(request);
            case "/syncStructure":
                JsonArray responses = new JsonArray();
                for (JsonElement entry : array(request, "clientData")) {
                    JsonObject data = entry.getAsJsonObject();
                    for (String key : new String[]{"providerID", "clientID", "clientSessionKey"}) {
                        if (!data.has(key) && request.has(key)) {
                            data.add(key, request.get(key));
                        }
                    }
                    JsonObject response = clientData(data);
                    responses.add(json("correlationID", str(response, "correlationID"), "messages", response.get("messages")));
                }
                return ok("correlationID", str(request, "correlationID"), "clientDataResponse", responses);
            case "/data/sync":
                for (JsonElement info2 : array(request, "additionalInfos")) {
                    decryptAdditionalInfo(info2.getAsJsonObject(), null);
                    syncedAdditionalInfos.add(info2);
                }
                array(request, "nodes").forEach(syncedNodes::add);
                log("synced " + array(request, "nodes").size() + " nodes, " + array(request, "additionalInfos").size() + " additional infos");
                return ok("correlationID", str(request, "correlationID"));
            case "/data/attachment":
                return attachment(request);
            case "/data/archive":
                for (JsonElement item : array(request, "archiveList")) {
                    Stored stored = messages.get(str(item.getAsJsonObject(), "messageID"));
                    if (stored != null) {
                        stored.message.addProperty("archived", true);
                    }
                }
                return ok("correlationID", str(request, "correlationID"), "archivedDate", iso(System.currentTimeMillis()));
            case "/data/archivedData":
                return restore(request);
            case "/data/delete":
                JsonArray deletedNodes = new JsonArray();
                for (JsonElement item : array(request, "deleteList")) {
                    JsonObject data = item.getAsJsonObject();
                    String nodeId = str(data, "nodeID");
                    messages.values().removeIf(stored -> stored.message.get("messageID").getAsString().equals(str(data, "messageID"))
                            || nodeId != null && (nodeId.equals(str(stored.message, "contextID")) || nodeId.equals(str(stored.message, "contextRootID"))));
                    // a copy of the node as the app sent it; the summary keeps the original
                    for (JsonElement node : syncedNodes) {
                        if (nodeId != null && nodeId.equals(str(node.getAsJsonObject(), "nodeID"))) {
                            JsonObject deleted = node.getAsJsonObject().deepCopy();
                            deleted.addProperty("deleted", true);
                            deletedNodes.add(deleted);
                            break;
                        }
                    }
                }
                // the app removes a deleted submission once the server's sync reports its node deleted
                if (deletedNodes.size() > 0) {
                    publish("/data/sync/" + str(request, "appIdentifier"), json("correlationID", newId(), "nodes", deletedNodes));
                }
                return ok("correlationID", str(request, "correlationID"));
            case "/data/confirm":
                for (JsonElement item : array(request, "confirmations")) {
                    JsonObject confirmation = item.getAsJsonObject();
                    Stored stored = messages.get(str(confirmation, "messageID"));
                    if (stored != null && confirmation.has("read") && confirmation.get("read").getAsBoolean()) {
                        stored.message.addProperty("read", true);
                    }
                }
                return ok("correlationID", str(request, "correlationID"));
            default:
                log("acknowledged on " + topic + ": " + str(request, "correlationID") + " returnCode " + str(request, "returnCode"));
                return null;
        }
    }

    // ---- providers ----

    private JsonObject provider(boolean info) {
        JsonObject provider = json("providerID", PROVIDER_ID, "displayName", "Testversicherung", "fullName", "Lokale Testversicherung",
                "icon", "insurer", "type", 1, "defaultLanguage", LANGUAGE, "supportedLanguages", strings(LANGUAGE),
                "supportedCountries", strings("DE"), "requiresNewRegistrationFlow", false, "requiresPassword", false,
                "multiClientAllowed", false, "encryptedMasterKey", false, "activeSync", true);
        if (!info) {
            return provider;
        }
        JsonArray registrations = new JsonArray();
        JsonArray tokenFields = new JsonArray();
        for (int i = 1; i <= 30; i++) {
            tokenFields.add(field("AuthTokenPart" + i, "Anmeldung, Teil " + i, i, i == 1));
        }
        registrations.add(json("registrationID", 1, "hybridEncryption", true, "requiresTwoStep", false, "maxRetriesTwoStep", 0,
                "newCodeWaitInterval", 0, "registrationTemplateStepOne", template(1, tokenFields)));
        JsonArray personFields = new JsonArray();
        personFields.add(field("insuranceNumber", "Versichertennummer", 1, true));
        personFields.add(field("birthDate", "Geburtsdatum", 2, true));
        JsonArray codeFields = new JsonArray();
        codeFields.add(field("verificationCode", "Bestätigungscode", 1, true));
        registrations.add(json("registrationID", TWO_STEP_REGISTRATION, "hybridEncryption", false, "requiresTwoStep", true,
                "maxRetriesTwoStep", 3, "newCodeWaitInterval", 60, "twoStepMessage", "Bitte den Bestätigungscode eingeben.",
                "registrationTemplateStepOne", template(2, personFields), "registrationTemplateStepTwo", template(3, codeFields)));
        provider.addProperty("description", "Lokale Testversicherung");
        provider.addProperty("longDescription", "Ersatz des Versicherer-Backends auf diesem Rechner");
        provider.addProperty("encoding", "UTF-8");
        provider.addProperty("defaultExpirationPeriod", 365);
        provider.addProperty("publicKey", Crypto.b64(providerKey.getPublic().getEncoded()));
        provider.addProperty("publicKeyURL", httpBase + "/keys/" + PROVIDER_ID + ".pub");
        provider.add("tosURLArray", new JsonArray());
        provider.add("supportedRegistrations", registrations);
        return provider;
    }

    private static JsonObject field(String key, String displayName, int index, boolean mandatory) {
        return json("key", key, "displayName", displayName, "format", "", "index", index, "mandatory", mandatory, "type", 1,
                "validation", ".+", "validationError", displayName + " fehlt");
    }

    private static JsonObject template(int id, JsonArray fields) {
        return json("templateID", id, "templateType", 1, "registrationFields", fields);
    }

    private static JsonArray strings(String... values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }
        return array;
    }

    String providerKeyText(String providerId) {
        return PROVIDER_ID.equals(providerId) ? Crypto.b64(providerKey.getPublic().getEncoded()) : null;
    }

    // ---- registration ----

    private Registration registration(String clientId) throws Refusal {
        Registration registration = clientId == null ? null : byClientId.get(clientId);
        if (registration == null) {
            throw new Refusal(1, "unknown client " + clientId);
        }
        return registration;
    }

    private void forget(Registration registration) {
        byClientId.remove(registration.clientId);
        byCorrelationId.remove(registration.correlationId);
    }

    /** Values of [{key, value}], each AES-encrypted with the RSA-wrapped session key or else RSA-encrypted. */
    private List<String> decryptValues(JsonArray data, String sessionKey) throws GeneralSecurityException {
        byte[] session = sessionKey == null ? null : Crypto.rsaDecrypt(providerKey.getPrivate(), Crypto.unb64(sessionKey));
        List<String> values = new ArrayList<>();
        for (JsonElement pair : data) {
            byte[] value = Crypto.unb64(str(pair.getAsJsonObject(), "value"));
            values.add(new String(session != null ? Crypto.aesDecrypt(session, value) : Crypto.rsaDecrypt(providerKey.getPrivate(), value),
                    StandardCharsets.UTF_8));
        }
        return values;
    }

    private JsonObject register(JsonObject request, String appId) throws Exception {
        String correlationId = str(request, "registrationCorrelationID");
        Registration known = byCorrelationId.get(correlationId);
        if (known != null) {
            return known.registerReply;
        }
        if (!PROVIDER_ID.equals(str(request, "providerID"))) {
            throw new Refusal(1, "unknown provider " + str(request, "providerID"));
        }
        if (!Crypto.sha512(providerKey.getPublic().getEncoded()).equals(str(request, "encryptionPublicKeyHash"))) {
            throw new Refusal(1, "encrypted for another provider key");
        }
        List<String> values = decryptValues(array(request, "registrationData"), str(request, "sessionKey"));
        if (!Crypto.valuesHash(values, null).equals(str(request, "registrationDataHash"))) {
            throw new Refusal(1, "registration data hash mismatch");
        }
        byte[] appKey = Crypto.unb64(str(request, "publicKey"));
        if (!Crypto.valuesHash(values, appKey).equals(str(request, "registrationDataHashForProvider"))) {
            throw new Refusal(1, "registration data hash for provider mismatch");
        }
        if (request.get("registrationID").getAsInt() != TWO_STEP_REGISTRATION && String.join("", values).split("\\.", -1).length != 3) {
            throw new Refusal(1, "the registration data hold no token");
        }
        Registration registration = new Registration();
        registration.appId = appId;
        registration.clientId = newId();
        registration.correlationId = correlationId;
        registration.registrationId = request.get("registrationID").getAsInt();
        registration.dataHash = str(request, "registrationDataHash");
        registration.appKey = Crypto.publicFromPkcs1(appKey);
        JsonObject reply = ok("registrationCorrelationID", correlationId, "clientID", registration.clientId, "features", new JsonArray());
        addKeys(registration, values, "registrationDataHashForApp", reply);
        addToken(registration, reply);
        if (registration.registrationId == TWO_STEP_REGISTRATION) {
            newCode(registration);
            reply.addProperty("verificationCodeHint", "Code steht in der Ausgabe des Backends");
            reply.addProperty("verificationCodeExpiryDate", iso(registration.codeExpiry));
            reply.addProperty("retriesLeftCount", registration.retriesLeft);
        } else {
            registration.completed = true;
        }
        registration.registerReply = reply;
        byClientId.put(registration.clientId, registration);
        byCorrelationId.put(correlationId, registration);
        log("registered app " + appId + " as client " + registration.clientId + " with " + values.size() + " values");
        return reply;
    }

    /** A new client key and provider-issued key pair K: the key for the app, K.priv wrapped with it. */
    private static void addKeys(Registration registration, List<String> values, String hashName, JsonObject reply) throws GeneralSecurityException {
        registration.clientKey = Crypto.randomBytes(32);
        registration.issued = Crypto.newRsaKeyPair();
        reply.addProperty("clientKey", Crypto.b64(Crypto.rsaEncrypt(registration.appKey, registration.clientKey)));
        reply.addProperty(hashName, Crypto.valuesHash(values, registration.clientKey));
        reply.addProperty("publicKey", Crypto.b64(Crypto.pkcs1((RSAPublicKey) registration.issued.getPublic())));
        reply.addProperty("privateKey", Crypto.b64(Crypto.aesEncrypt(registration.clientKey,
                Crypto.pkcs1((RSAPrivateCrtKey) registration.issued.getPrivate()))));
    }

    private void addToken(Registration registration, JsonObject reply) {
        registration.accessToken = newId();
        registration.refreshToken = newId();
        reply.add("accessToken", json("access_token", registration.accessToken, "refresh_token", registration.refreshToken,
                "expires_in", TOKEN_SECONDS));
        reply.addProperty("accessTokenExpiryDate", iso(System.currentTimeMillis() + TOKEN_SECONDS * 1000));
    }

    private static void newCode(Registration registration) {
        registration.verificationCode = String.format("%06d", Crypto.RANDOM.nextInt(1_000_000));
        registration.codeExpiry = System.currentTimeMillis() + 3_600_000;
        registration.retriesLeft = 3;
        log("verification code for client " + registration.clientId + ": " + registration.verificationCode);
    }

    private Registration byCorrelation(JsonObject request) throws Refusal {
        Registration registration = byCorrelationId.get(str(request, "registrationCorrelationID"));
        if (registration == null) {
            throw new Refusal(1, "unknown registration " + str(request, "registrationCorrelationID"));
        }
        return registration;
    }

    /** The app hands in its own key pair A instead; it becomes K. */
    private JsonObject providerKeys(JsonObject request) throws Exception {
        Registration registration = byCorrelation(request);
        RSAPublicKey publicKey = Crypto.publicFromPkcs1(Crypto.unb64(str(request, "publicKey")));
        RSAPrivateCrtKey privateKey = Crypto.privateFromPkcs1(Crypto.aesDecrypt(registration.clientKey, Crypto.unb64(str(request, "privateKey"))));
        if (!publicKey.getModulus().equals(privateKey.getModulus())) {
            throw new Refusal(1, "public and private key do not match");
        }
        registration.issued = new KeyPair(publicKey, privateKey);
        return ok("registrationCorrelationID", registration.correlationId, "publicKey", str(request, "publicKey"),
                "privateKey", str(request, "privateKey"));
    }

    private JsonObject verify(JsonObject request) throws Exception {
        Registration registration = byCorrelation(request);
        List<String> values = decryptValues(array(request, "verificationData"), str(request, "sessionKey"));
        JsonObject reply = json("registrationCorrelationID", registration.correlationId, "features", new JsonArray());
        int code = 0;
        if (!registration.completed) {
            if (System.currentTimeMillis() > registration.codeExpiry) {
                code = 113;
            } else if (!values.contains(registration.verificationCode)) {
                registration.retriesLeft--;
                code = registration.retriesLeft > 0 ? 110 : 112;
            } else {
                registration.completed = true;
                registration.verificationCode = null;
            }
        }
        reply.addProperty("retriesLeftCount", registration.retriesLeft);
        if (code == 0 && request.has("publicKey")) {
            registration.appKey = Crypto.publicFromPkcs1(Crypto.unb64(str(request, "publicKey")));
            addKeys(registration, values, "verificationDataHashForApp", reply);
        }
        reply.addProperty("returnCode", code);
        reply.addProperty("returnMessage", code == 0 ? "OK" : "verification failed");
        log("verification of client " + registration.clientId + ": returnCode " + code);
        return reply;
    }

    private JsonObject resendCode(JsonObject request) throws Refusal {
        Registration registration = registration(str(request, "clientID"));
        if (registration.completed) {
            throw new Refusal(1, "no verification pending");
        }
        newCode(registration);
        return ok("correlationID", str(request, "correlationID"), "providerID", PROVIDER_ID, "clientID", registration.clientId,
                "retriesLeftCount", registration.retriesLeft, "verificationCodeExpiryDate", iso(registration.codeExpiry),
                "verificationCodeHint", "Code steht in der Ausgabe des Backends");
    }

    /** The server's step of each listed registration: 0 unknown, 4 waiting for the code, 6 completed. */
    private JsonObject synchronize(JsonObject request) {
        JsonArray statuses = new JsonArray();
        for (JsonElement item : array(request, "registrations")) {
            Registration registration = byCorrelationId.get(str(item.getAsJsonObject(), "registrationCorrelationID"));
            int status = registration == null ? 0 : registration.completed ? 6 : 4;
            statuses.add(json("providerID", str(item.getAsJsonObject(), "providerID"),
                    "registrationCorrelationID", str(item.getAsJsonObject(), "registrationCorrelationID"), "status", status));
        }
        return ok("registrations", statuses);
    }

    private JsonObject changeAppIdentifier(JsonObject request) throws Refusal {
        String from = str(request, "originalAppIdentifier");
        String to = str(request, "newAppIdentifier");
        Registration registration = registration(str(request, "clientID"));
        if (!from.equals(registration.appId)) {
            throw new Refusal(1, "client " + registration.clientId + " belongs to another app");
        }
        byClientId.values().stream().filter(r -> from.equals(r.appId)).forEach(r -> r.appId = to);
        JsonObject reply = ok("correlationID", str(request, "correlationID"));
        addToken(registration, reply);
        log("app " + from + " is now " + to);
        return reply;
    }

    private JsonObject deactivateApp(JsonObject request) throws Refusal {
        for (JsonElement item : array(request, "registrations")) {
            Registration registration = registration(str(item.getAsJsonObject(), "clientID"));
            if (!registration.dataHash.equals(str(item.getAsJsonObject(), "registrationDataHash"))) {
                throw new Refusal(1, "registration data hash mismatch for client " + registration.clientId);
            }
            registration.appId = str(request, "newAppIdentifier");
        }
        log("app " + str(request, "deactivatedAppIdentifier") + " deactivated for " + str(request, "newAppIdentifier"));
        return ok("correlationID", str(request, "correlationID"));
    }

    private JsonObject webAuthorization(JsonObject request) throws Exception {
        List<String> clients = new ArrayList<>();
        for (JsonElement item : array(request, "registrationData")) {
            JsonObject entry = item.getAsJsonObject();
            Registration registration = registration(str(entry, "clientID"));
            if (!Crypto.valuesHash(decryptValues(array(entry, "registrationData"), null), null).equals(registration.dataHash)) {
                throw new Refusal(1, "registration data of client " + registration.clientId + " do not match");
            }
            clients.add(registration.clientId);
        }
        log("web authorization " + str(request, "webAuthorizationKey") + " for clients " + clients);
        return ok("correlationID", str(request, "correlationID"));
    }

    private JsonObject migration(JsonObject request) throws Refusal {
        Registration registration = registration(str(request, "clientID"));
        if (request.has("registrationDataHash") && !registration.dataHash.equals(str(request, "registrationDataHash"))) {
            throw new Refusal(1, "registration data hash mismatch");
        }
        registration.appId = str(request, "appIdentifier");
        JsonObject reply = ok("correlationID", str(request, "correlationID"), "providerID", PROVIDER_ID,
                "clientID", registration.clientId, "registrationID", registration.registrationId, "retriesLeftCount", registration.retriesLeft,
                "verificationCodeExpiryDate", iso(registration.codeExpiry), "featureStatus", 0, "features", new JsonArray());
        addToken(registration, reply);
        return reply;
    }

    // ---- tokens (REST) ----

    synchronized JsonObject refreshToken(JsonObject request) {
        Registration registration = byClientId.values().stream()
                .filter(r -> r.refreshToken != null && r.refreshToken.equals(str(request, "refreshToken"))).findFirst().orElse(null);
        return tokenReply(registration, request);
    }

    synchronized JsonObject recoverToken(JsonObject request) {
        Registration registration = byClientId.get(str(request, "clientID"));
        boolean matches = registration != null && registration.dataHash.equals(str(request, "registrationDataHash"));
        return tokenReply(matches ? registration : null, request);
    }

    private JsonObject tokenReply(Registration registration, JsonObject request) {
        if (registration == null) {
            return json("returnCode", 401, "returnMessage", "unauthorized", "correlationID", str(request, "correlationID"));
        }
        JsonObject reply = ok("correlationID", str(request, "correlationID"));
        addToken(registration, reply);
        return reply;
    }

    synchronized JsonObject authCode(JsonObject request) {
        Registration registration = byClientId.get(str(request, "clientID"));
        String accessToken = str(request.getAsJsonObject("token"), "access_token");
        if (registration == null || !registration.accessToken.equals(accessToken)) {
            return json("returnCode", 401, "returnMessage", "unauthorized", "clientID", str(request, "clientID"));
        }
        return ok("clientID", registration.clientId, "authCode", newId());
    }

    /** Answers the app's subscription-ready call with its access token, then sends it what was pushed to the client before. */
    synchronized JsonObject subscriptionReady(JsonObject request, String authorization) throws Exception {
        Registration registration = registration(str(request, "clientID"));
        if (!("Bearer " + registration.accessToken).equals(authorization)) {
            return json("returnCode", 401, "returnMessage", "unauthorized", "correlationID", str(request, "correlationID"));
        }
        JsonArray serverData = new JsonArray();
        for (Stored stored : messages.values()) {
            if (stored.clientId.equals(registration.clientId) && stored.pushCorrelationId != null) {
                serverData.add(receivedData(registration, stored));
            }
        }
        publish("/data/serverData/" + registration.appId, ok("correlationID", newId(), "serverDataTotal", serverData.size(),
                "serverData", serverData));
        return ok("correlationID", str(request, "correlationID"));
    }

    // ---- data ----

    /** Decrypts and stores what the app sends; answers with the server's ids for its messages. */
    private JsonObject clientData(JsonObject request) throws Exception {
        Registration registration = registration(str(request, "clientID"));
        String correlationId = str(request, "correlationID");
        // a late upload (sendLogic 1) sends a submission again once the registration is complete
        String key = registration.clientId + "/" + correlationId + "/" + str(request, "sendLogic");
        JsonObject earlier = clientDataReplies.get(key);
        if (earlier != null) {
            return earlier;
        }
        byte[] session;
        if (request.has("clientSessionKey")) {
            session = Crypto.rsaDecrypt(registration.issued.getPrivate(), Crypto.unb64(str(request, "clientSessionKey")));
        } else {
            session = Crypto.rsaDecrypt(providerKey.getPrivate(), Crypto.unb64(str(request.getAsJsonObject("receiver"), "sessionKey")));
        }
        JsonArray replies = new JsonArray();
        long bytes = 0;
        for (JsonElement element : array(request, "messages")) {
            JsonObject message = element.getAsJsonObject();
            String serverMessageId = newId();
            JsonArray attachmentIds = new JsonArray();
            crypt(message, session, false);
            for (JsonElement attachment : array(message, "attachments")) {
                String serverAttachmentId = newId();
                attachmentIds.add(json("attachmentID", str(attachment.getAsJsonObject(), "attachmentID"), "serverAttachmentID", serverAttachmentId));
                attachment.getAsJsonObject().addProperty("attachmentID", serverAttachmentId);
                bytes += Crypto.unb64(str(attachment.getAsJsonObject(), "content")).length;
            }
            replies.add(json("messageID", str(message, "messageID"), "serverMessageID", serverMessageId, "attachments", attachmentIds));
            message.addProperty("messageID", serverMessageId);
            messages.put(serverMessageId, new Stored(registration.clientId, message, null));
        }
        for (JsonElement info : array(request, "additionalInfos")) {
            decryptAdditionalInfo(info.getAsJsonObject(), session);
            syncedAdditionalInfos.add(info);
        }
        array(request, "nodes").forEach(syncedNodes::add);
        log("client data " + correlationId + " from client " + registration.clientId + ": " + replies.size() + " messages, "
                + bytes + " attachment bytes, " + array(request, "nodes").size() + " nodes, " + array(request, "additionalInfos").size()
                + " additional infos");
        JsonObject reply = ok("correlationID", correlationId, "messages", replies);
        clientDataReplies.put(key, reply);
        return reply;
    }

    /** En- or decrypts a message's texts and its attachments' title, type and content, in place. */
    private static void crypt(JsonObject message, byte[] key, boolean encrypt) throws GeneralSecurityException {
        if (message.has("encrypted") && !message.get("encrypted").getAsBoolean()) {
            return;
        }
        for (String field : new String[]{"subject", "longDescription", "iconType"}) {
            cryptText(message, field, key, encrypt);
        }
        for (JsonElement element : array(message, "attachments")) {
            JsonObject attachment = element.getAsJsonObject();
            cryptText(attachment, "title", key, encrypt);
            cryptText(attachment, "contentType", key, encrypt);
            String content = str(attachment, "content");
            if (content != null) {
                byte[] data = Crypto.unb64(content);
                attachment.addProperty("content", Crypto.b64(encrypt ? Crypto.aesEncrypt(key, data) : Crypto.aesDecrypt(key, data)));
            }
        }
    }

    private static void cryptText(JsonObject object, String field, byte[] key, boolean encrypt) throws GeneralSecurityException {
        String value = str(object, field);
        if (value != null && !value.isEmpty()) {
            object.addProperty(field, encrypt ? Crypto.aesText(key, value) : Crypto.aesTextDecrypt(key, value));
        }
    }

    /** Decrypts an additional info's values with the given session key or its own RSA-wrapped one. */
    private void decryptAdditionalInfo(JsonObject info, byte[] session) throws Exception {
        if (!info.has("encrypted") || !info.get("encrypted").getAsBoolean()) {
            return;
        }
        if (info.has("clientSessionKey")) {
            session = Crypto.rsaDecrypt(registration(str(info, "clientID")).issued.getPrivate(), Crypto.unb64(str(info, "clientSessionKey")));
        }
        for (JsonElement value : array(info, "value")) {
            cryptText(value.getAsJsonObject(), "value", session, false);
            cryptText(value.getAsJsonObject(), "unit", session, false);
        }
        info.addProperty("encrypted", false);
    }

    /** A message encrypted under a fresh AES key, with that key RSA-wrapped for the client's key K. */
    private JsonObject sealed(Registration registration, Stored stored, JsonObject into) throws GeneralSecurityException {
        byte[] session = Crypto.randomBytes(32);
        JsonObject message = stored.message.deepCopy();
        crypt(message, session, true);
        JsonElement infos = message.remove("additionalInfos");
        if (infos != null) {
            for (JsonElement info : infos.getAsJsonArray()) {
                for (JsonElement value : array(info.getAsJsonObject(), "value")) {
                    cryptText(value.getAsJsonObject(), "value", session, true);
                }
            }
            into.add("additionalInfos", infos);
        }
        into.addProperty("sessionKey", Crypto.b64(Crypto.rsaEncrypt(registration.issued.getPublic(), session)));
        into.addProperty("encryptionPublicKeyHash", Crypto.sha512(Crypto.pkcs1((RSAPublicKey) registration.issued.getPublic())));
        return message;
    }

    private JsonObject receivedData(Registration registration, Stored stored) throws GeneralSecurityException {
        JsonObject data = json("correlationID", stored.pushCorrelationId, "providerID", PROVIDER_ID, "clientID", registration.clientId,
                "sentDate", stored.sentDate, "sender", json("addressType", 1, "providerID", PROVIDER_ID));
        JsonArray list = new JsonArray();
        list.add(sealed(registration, stored, data));
        data.add("messages", list);
        return data;
    }

    private JsonObject attachment(JsonObject request) throws Exception {
        Registration registration = registration(str(request, "clientID"));
        Stored stored = messages.get(str(request, "messageID"));
        if (stored == null || !stored.clientId.equals(registration.clientId)) {
            throw new Refusal(1, "unknown message " + str(request, "messageID"));
        }
        JsonObject reply = ok("correlationID", str(request, "correlationID"), "providerID", PROVIDER_ID, "clientID", registration.clientId,
                "messageID", str(request, "messageID"), "read", stored.message.has("read") && stored.message.get("read").getAsBoolean(),
                "archived", stored.message.has("archived") && stored.message.get("archived").getAsBoolean());
        for (JsonElement attachment : array(sealed(registration, stored, reply), "attachments")) {
            if (str(attachment.getAsJsonObject(), "attachmentID").equals(str(request, "attachmentID"))) {
                reply.add("attachment", attachment);
                return reply;
            }
        }
        throw new Refusal(1, "unknown attachment " + str(request, "attachmentID"));
    }

    /** Gives back archived messages: one by id, or those under a node. */
    private JsonObject restore(JsonObject request) throws Exception {
        Registration registration = registration(str(request, "clientID"));
        JsonObject reply = ok("correlationID", str(request, "correlationID"), "providerID", PROVIDER_ID, "clientID", registration.clientId,
                "restoredDate", iso(System.currentTimeMillis()));
        String messageId = str(request, "messageID");
        String nodeId = str(request, "nodeID");
        JsonArray restored = new JsonArray();
        for (Stored stored : messages.values()) {
            boolean wanted = messageId != null ? messageId.equals(stored.message.get("messageID").getAsString())
                    : nodeId != null && (nodeId.equals(str(stored.message, "contextID")) || nodeId.equals(str(stored.message, "contextRootID")));
            if (wanted && stored.clientId.equals(registration.clientId)) {
                stored.message.addProperty("archived", false);
                JsonObject data = json("providerID", PROVIDER_ID, "clientID", registration.clientId, "sentDate", stored.sentDate);
                JsonArray list = new JsonArray();
                list.add(sealed(registration, stored, data));
                data.add("messages", list);
                restored.add(data);
            }
        }
        if (restored.size() == 0) {
            throw new Refusal(1, "nothing archived under " + (messageId != null ? messageId : nodeId));
        }
        if (messageId != null) {
            JsonObject data = restored.get(0).getAsJsonObject();
            reply.add("message", data.getAsJsonArray("messages").get(0));
            reply.add("sessionKey", data.get("sessionKey"));
            reply.add("encryptionPublicKeyHash", data.get("encryptionPublicKeyHash"));
            reply.add("sentDate", data.get("sentDate"));
        } else {
            reply.add("restoreData", restored);
        }
        return reply;
    }

    /** The provider stops (or again starts) serving an app version with an SDK version. */
    public synchronized JsonObject incompatible(String appVersion, String sdkVersion, boolean stopped) {
        String pair = appVersion + "/" + sdkVersion;
        boolean changed = stopped ? incompatible.add(pair) : incompatible.remove(pair);
        log((stopped ? "refusing" : "serving") + " app version " + appVersion + " with SDK " + sdkVersion);
        return ok("appVersion", appVersion, "sdkVersion", sdkVersion, "refused", stopped, "changed", changed);
    }

    /** The insurer marks a message read or archived, or deletes it, on its side and tells the owning app. */
    public synchronized JsonObject sync(String messageId, String change) throws Refusal {
        Stored stored = messages.get(messageId);
        if (stored == null || !List.of("read", "archived", "deleted").contains(change)) {
            throw new Refusal(404, "no message " + messageId + " or no change read, archived or deleted");
        }
        Registration registration = registration(stored.clientId);
        if ("deleted".equals(change)) {
            messages.remove(messageId);
        } else {
            stored.message.addProperty(change, true);
        }
        JsonArray syncList = new JsonArray();
        syncList.add(json("providerID", PROVIDER_ID, "clientID", stored.clientId, "messageID", messageId, change, true,
                change + "Date", "deleted".equals(change) ? null : iso(System.currentTimeMillis()), "deletedViewSelector", "deleted".equals(change) ? stored.message.get("viewSelector") : null));
        String correlationId = newId();
        publish("/data/sync/" + registration.appId, json("correlationID", correlationId, "syncList", syncList));
        log("synced " + change + " of message " + messageId + " to app " + registration.appId);
        return ok("correlationID", correlationId, "appIdentifier", registration.appId);
    }

    public JsonObject push(String clientId, String subject, String text, String title, String contentType, byte[] content) throws Exception {
        return push(clientId, subject, text, title, contentType, content, null);
    }

    /**
     * Pushes a new message, with an attachment when content is given and a to-do (follow-on 1, not
     * yet done) when todo is given, to a registered client (the latest registration when clientId
     * is null). Returns the push's correlation id.
     */
    public synchronized JsonObject push(String clientId, String subject, String text, String title, String contentType, byte[] content,
            String todo) throws Exception {
        return push(clientId, subject, text, title, contentType, content, todo, null);
    }

    /**
     * As above; a message about a submission (its node id, or "submission/item" for one of its documents) is the
     * insurer's answer to it, shown in the app's photo view.
     */
    public synchronized JsonObject push(String clientId, String subject, String text, String title, String contentType, byte[] content,
            String todo, String about) throws Exception {
        String[] context = about == null ? new String[0] : about.split("/", 2);
        Registration registration = null;
        for (Registration candidate : byClientId.values()) {
            if (clientId == null ? candidate.completed : candidate.clientId.equals(clientId) || candidate.appId.equals(clientId)) {
                registration = candidate;
            }
        }
        if (registration == null) {
            throw new Refusal(404, "no registered client " + (clientId == null ? "" : clientId));
        }
        JsonObject message = json("messageID", newId(), "subject", subject, "shortDescription", subject, "longDescription", text,
                "contextType", new int[]{0, 3, 1}[context.length], "contextID", about == null ? "" : context[context.length - 1],
                "contextRootType", context.length == 2 ? 3 : null, "contextRootID", context.length == 2 ? context[0] : null,
                "messageType", 0, "viewSelector", about == null ? 1 : 2, "encrypted", true, "read", false, "manualDownload", false);
        JsonArray attachments = new JsonArray();
        if (content != null && content.length > 0) {
            attachments.add(json("attachmentID", newId(), "title", title, "contentType", contentType, "content", Crypto.b64(content),
                    "contentSize", content.length, "attachmentType", 0, "zip", 0));
        }
        message.add("attachments", attachments);
        if (todo != null) {
            JsonArray infos = new JsonArray();
            for (String[] info : new String[][]{{"BP_FOLLOW_ON_TEXT_1", todo}, {"BP_FOLLOW_ON_COMPLETED_1", "false"}}) {
                JsonArray values = new JsonArray();
                values.add(json("value", info[1], "formatType", "STRING", "rowNumber", 0));
                infos.add(json("providerID", PROVIDER_ID, "clientID", registration.clientId, "contextType", 8, "contextID",
                        message.get("messageID").getAsString(), "index", 0, "key", info[0], "encrypted", true, "viewSelector", 1, "value", values));
            }
            message.add("additionalInfos", infos);
        }
        Stored stored = new Stored(registration.clientId, message, newId());
        messages.put(message.get("messageID").getAsString(), stored);
        publish("/data/" + registration.appId, receivedData(registration, stored));
        log("pushed message " + message.get("messageID").getAsString() + " to app " + registration.appId);
        return ok("correlationID", stored.pushCorrelationId, "appIdentifier", registration.appId, "clientID", registration.clientId,
                "messageID", message.get("messageID").getAsString());
    }

    /**
     * Sends a registered client the insurer's medical record data: the medical areas and the insured persons, each
     * enabled, the first person being the app's user.
     */
    public synchronized JsonObject pushMedicalData(String clientId, List<String> areas, List<String> persons) throws Exception {
        return pushMedicalData(clientId, areas, persons, List.of());
    }

    /**
     * As above, with one insurance policy of the first person: each line is {caption, value, formatType}; the first two
     * lines are its title and subtitle (importance 1), the others its paragraphs.
     */
    public synchronized JsonObject pushMedicalData(String clientId, List<String> areas, List<String> persons, List<String[]> policy) throws Exception {
        Registration registration = registration(clientId);
        JsonArray nodes = new JsonArray();
        JsonArray infos = new JsonArray();
        for (int kind = 0; kind < 2; kind++) {
            List<String> names = kind == 0 ? areas : persons;
            int rootType = kind == 0 ? 34 : 36;
            String rootId = kind == 0 ? "medicalAreas" : "persons";
            nodes.add(json("nodeID", rootId, "nodeType", rootType, "index", 1, "viewSelector", 4));
            for (int i = 0; i < names.size(); i++) {
                String nodeId = rootId + "-" + (i + 1);
                nodes.add(json("nodeID", nodeId, "nodeType", rootType + 1, "parentNodeID", rootId, "parentNodeType", rootType,
                        "rootNodeID", rootId, "rootNodeType", rootType, "index", i + 1, "viewSelector", 4));
                JsonArray captions = new JsonArray();
                captions.add(json("caption", names.get(i), "language", LANGUAGE, "default", true));
                infos.add(medicalInfo(nodeId, rootType, "Name", names.get(i), captions));
                infos.add(medicalInfo(nodeId, rootType, "Enabled", "true", new JsonArray()));
                if (kind == 1) {
                    infos.add(medicalInfo(nodeId, rootType, "registeredUser", String.valueOf(i == 0), new JsonArray()));
                }
            }
        }
        if (!policy.isEmpty()) {
            nodes.add(json("nodeID", "insurancePolicies", "nodeType", 38, "index", 1, "viewSelector", 4));
            nodes.add(json("nodeID", "insurancePolicies-1", "nodeType", 39, "parentNodeID", "insurancePolicies", "parentNodeType", 38,
                    "rootNodeID", "insurancePolicies", "rootNodeType", 38, "index", 1, "viewSelector", 4));
            infos.add(medicalInfo("insurancePolicies-1", 38, "Enabled", "true", new JsonArray()));
            infos.add(medicalInfo("insurancePolicies-1", 38, "personID", "persons-1", new JsonArray()));
            for (int i = 0; i < policy.size(); i++) {
                JsonArray captions = new JsonArray();
                captions.add(json("caption", policy.get(i)[0], "language", LANGUAGE, "default", true));
                JsonObject line = medicalInfo("insurancePolicies-1", 38, "line" + i, policy.get(i)[1], captions);
                line.addProperty("importance", i < 2 ? "1" : "2");
                line.addProperty("index", i);
                array(line, "value").get(0).getAsJsonObject().addProperty("formatType", policy.get(i)[2]);
                infos.add(line);
            }
        }
        String correlationId = publishNodes(registration, nodes, infos);
        log("pushed " + areas.size() + " medical areas and " + persons.size() + " persons to app " + registration.appId);
        return ok("correlationID", correlationId, "appIdentifier", registration.appId);
    }

    /**
     * The insurer sorts documents of a client's sent submission into a new named folder: a folder node under the
     * submission and, in it, one document node for each given document item id (referring to it), with the folder's
     * name as its node info.
     */
    public synchronized JsonObject restructure(String clientId, String submissionId, String folderName, List<String> documentItemIds) throws Exception {
        Registration registration = registration(clientId);
        String folderId = newId();
        JsonArray nodes = new JsonArray();
        nodes.add(json("nodeID", folderId, "nodeType", 5, "parentNodeID", submissionId, "parentNodeType", 3, "rootNodeID", submissionId,
                "rootNodeType", 3, "index", 1, "viewSelector", 2));
        for (int i = 0; i < documentItemIds.size(); i++) {
            nodes.add(json("nodeID", newId(), "nodeType", 6, "parentNodeID", folderId, "parentNodeType", 5, "rootNodeID", submissionId,
                    "rootNodeType", 3, "referenceNodeID", documentItemIds.get(i), "referenceNodeType", 1, "index", i + 1, "viewSelector", 2));
        }
        JsonArray values = new JsonArray();
        values.add(json("value", folderName, "formatType", "0", "rowNumber", 0));
        JsonArray infos = new JsonArray();
        infos.add(json("key", "nodeName", "contextID", folderId, "contextType", 5, "contextRootID", submissionId, "contextRootType", 3,
                "viewSelector", 2, "encrypted", true, "importance", "2", "value", values, "captions", new JsonArray()));
        String correlationId = publishNodes(registration, nodes, infos);
        log("sorted " + documentItemIds.size() + " documents of submission " + submissionId + " into folder " + folderId);
        return ok("correlationID", correlationId, "appIdentifier", registration.appId, "folderID", folderId);
    }

    /** Sends nodes and their additional infos (values and captions encrypted with a new session key) to the client's app. */
    private String publishNodes(Registration registration, JsonArray nodes, JsonArray infos) throws Exception {
        byte[] session = Crypto.randomBytes(32);
        for (JsonElement info : infos) {
            for (String list : new String[]{"value", "captions"}) {
                for (JsonElement entry : array(info.getAsJsonObject(), list)) {
                    cryptText(entry.getAsJsonObject(), list.equals("value") ? "value" : "caption", session, true);
                }
            }
        }
        String correlationId = newId();
        publish("/data/" + registration.appId, json("correlationID", correlationId, "providerID", PROVIDER_ID, "clientID", registration.clientId,
                "sentDate", iso(System.currentTimeMillis()), "sender", json("addressType", 1, "providerID", PROVIDER_ID), "nodes", nodes,
                "additionalInfos", infos, "sessionKey", Crypto.b64(Crypto.rsaEncrypt(registration.issued.getPublic(), session)),
                "encryptionPublicKeyHash", Crypto.sha512(Crypto.pkcs1((RSAPublicKey) registration.issued.getPublic()))));
        return correlationId;
    }

    private static JsonObject medicalInfo(String nodeId, int rootType, String key, String value, JsonArray captions) {
        JsonArray values = new JsonArray();
        values.add(json("value", value, "formatType", "0", "rowNumber", 0));
        return json("key", key, "contextID", nodeId, "contextType", rootType + 1, "contextRootID", nodeId.substring(0, nodeId.indexOf('-')),
                "contextRootType", rootType, "viewSelector", 4, "encrypted", true, "importance", "2", "value", values, "captions", captions);
    }

    /** What the backend holds: registrations and messages (attachment sizes only), nodes and infos. */
    synchronized JsonObject summary() {
        JsonArray registrations = new JsonArray();
        byClientId.values().forEach(r -> registrations.add(json("appIdentifier", r.appId, "clientID", r.clientId,
                "registrationCorrelationID", r.correlationId, "registrationID", r.registrationId, "completed", r.completed)));
        JsonArray list = new JsonArray();
        for (Stored stored : messages.values()) {
            JsonObject message = stored.message.deepCopy();
            for (JsonElement attachment : array(message, "attachments")) {
                String content = str(attachment.getAsJsonObject(), "content");
                attachment.getAsJsonObject().remove("content");
                attachment.getAsJsonObject().addProperty("receivedBytes", content == null ? 0 : Crypto.unb64(content).length);
            }
            list.add(json("clientID", stored.clientId, "fromApp", stored.pushCorrelationId == null, "message", message));
        }
        JsonArray nodes = new JsonArray();
        syncedNodes.forEach(nodes::add);
        JsonArray infos = new JsonArray();
        syncedAdditionalInfos.forEach(infos::add);
        return json("registrations", registrations, "messages", list, "nodes", nodes, "additionalInfos", infos);
    }
}
