/*
 * Stands in for the insurer backend's HTTP side (outside server code): the REST calls of the app's
 * SDK (tokens, auth code, subscription ready), the provider key URL and language files, the
 * callback and message-subject configuration, and four calls for people: POST /push sends a new
 * message to a registered app, POST /sync changes one on the insurer's side and tells the app, POST
 * /incompatible refuses (refused=false: serves again) an app and SDK version, GET /received shows
 * what the backend holds.
 */
package insurerbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class RestServer {

    private static final Pattern LANGUAGE_FILE = Pattern.compile("/resources/languages/.+_2_([a-z]+)_([0-9]+)\\.xml");

    private final Backend backend;
    private final HttpServer server;

    RestServer(Backend backend, String host, int port) throws IOException {
        this.backend = backend;
        this.server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            Object answer = "POST".equals(exchange.getRequestMethod())
                    ? post(path, body, query(exchange), exchange.getRequestHeaders().getFirst("Authorization")) : get(path);
            if (answer == null) {
                send(exchange, 404, "text/plain", "not found\n");
            } else {
                send(exchange, 200, answer instanceof JsonObject ? "application/json" : "text/plain", answer.toString());
            }
        } catch (Backend.Refusal e) {
            // The SDK reads the refusal from the body's returnCode; only a person's /push gets a 404.
            send(exchange, e.code == 404 ? 404 : 200, "application/json",
                    Backend.json("returnCode", e.code, "returnMessage", e.getMessage()).toString());
        } catch (Exception e) {
            Backend.log("HTTP " + exchange.getRequestURI() + " failed: " + e);
            send(exchange, 500, "text/plain", e + "\n");
        } finally {
            exchange.close();
        }
    }

    private Object get(String path) {
        if (path.startsWith("/keys/") && path.endsWith(".pub")) {
            return backend.providerKeyText(path.substring("/keys/".length(), path.length() - ".pub".length()));
        }
        Matcher language = LANGUAGE_FILE.matcher(path);
        if (language.matches()) {
            boolean known = Backend.LANGUAGE.equals(language.group(1)) && Backend.LANGUAGE_FILE_VERSION.equals(language.group(2));
            return known ? Backend.LANGUAGE_FILE : null;
        }
        return "/received".equals(path) ? backend.summary() : null;
    }

    private Object post(String path, byte[] body, Map<String, String> query, String authorization) throws Exception {
        if ("/push".equals(path)) {
            return backend.push(query.get("to"), query.getOrDefault("subject", "Neue Nachricht"), query.get("text"),
                    query.getOrDefault("title", "Anhang"), query.getOrDefault("type", "application/octet-stream"), body, query.get("todo"),
                    query.get("about"));
        }
        if ("/incompatible".equals(path)) {
            return backend.incompatible(query.get("appVersion"), query.get("sdkVersion"), !"false".equals(query.get("refused")));
        }
        if ("/sync".equals(path)) {
            return backend.sync(query.get("messageID"), query.get("change"));
        }
        JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        switch (path) {
            case "/refreshToken":
                return backend.refreshToken(request);
            case "/recoverToken":
                return backend.recoverToken(request);
            case "/getAuthCode":
                return backend.authCode(request);
            case "/subReady":
                return backend.subscriptionReady(request, authorization);
            case "/callback":
                JsonArray days = new JsonArray();
                LocalDate day = LocalDate.now(ZoneOffset.UTC);
                int wanted = request.has("numberOfDays") ? request.get("numberOfDays").getAsInt() : 5;
                while (days.size() < wanted) {
                    day = day.plusDays(1);
                    if (day.getDayOfWeek() != DayOfWeek.SATURDAY && day.getDayOfWeek() != DayOfWeek.SUNDAY) {
                        days.add(Backend.json("startTS", day + "T08:00:00Z", "endTS", day + "T18:00:00Z"));
                    }
                }
                return Backend.ok("businessDays", days, "subjectList", subjects("Frage zu einer Einreichung", "Frage zu Leistungen", "Sonstiges"));
            case "/sendMessage":
                return Backend.ok("correlationID", Backend.str(request, "correlationID"),
                        "messageList", subjects("Frage zu einer Einreichung", "Adressänderung", "Sonstiges"));
            default:
                return null;
        }
    }

    private static JsonArray subjects(String... subjects) {
        JsonArray array = new JsonArray();
        for (String subject : subjects) {
            array.add(subject);
        }
        return array;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> parameters = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    parameters.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return parameters;
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
