// Stand-in of the app's backend: a small HTTP server (JDK com.sun.net.httpserver + Gson) that serves the
// app's JSON endpoints on 127.0.0.1 from the data file backend-data.json, keeping all state in memory.
package com.elvirel.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public class BackendServer {

    /** One endpoint: gets the parsed request, returns the reply (a JsonElement or any object Gson can write). */
    public interface Handler {
        Object handle(Call call);
    }

    /** Access levels: no token needed, a guest or user token, a logged-in user's token. */
    static final int OPEN = 0, SESSION = 1, USER = 2;

    static final Gson GSON = new Gson();
    private static final String HANDLE_KEY = "com.elvirel.backend.control";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static BackendServer running;

    private final Map<String, Object[]> routes = new HashMap<>();
    private final Consumer<String> control;
    private HttpServer http;
    private ExecutorService executor;
    private int seq;
    JsonObject data;
    /** token -> session (user id, or null for a guest; device id) */
    final Map<String, Session> sessions = new HashMap<>();
    /** named in-memory tables: searches, sells, bookings, trips, devices, ... */
    private final Map<String, Map<String, JsonObject>> tables = new HashMap<>();

    static final class Session {
        final String userId, deviceId;

        Session(String userId, String deviceId) {
            this.userId = userId;
            this.deviceId = deviceId;
        }
    }

    /** A request as a handler sees it. */
    public static final class Call {
        public final BackendServer server;
        public final JsonObject body;
        final Session session;

        Call(BackendServer server, JsonObject body, Session session) {
            this.server = server;
            this.body = body;
            this.session = session;
        }

        /** The logged-in user of the token, or null for a guest. */
        public JsonObject user() {
            return session == null || session.userId == null ? null : server.user(session.userId);
        }

        public String device() {
            return session == null ? null : session.deviceId;
        }

        public String s(String key) {
            return str(body, key);
        }

        public double d(String key) {
            return num(body, key);
        }
    }

    static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private BackendServer(Consumer<String> control) {
        this.control = control != null ? control : this::command;
    }

    /** Starts the server once per JVM on 127.0.0.1 and System property backend.port (default 18080). */
    @SuppressWarnings("unchecked")
    public static synchronized BackendServer startDefault() {
        if (running != null) return running;
        // a server started under another class loader (another Robolectric sandbox) is driven through its handle
        Object handle = System.getProperties().get(HANDLE_KEY);
        if (handle instanceof Consumer) return running = new BackendServer((Consumer<String>) handle);
        BackendServer server = new BackendServer(null);
        server.start(Integer.getInteger("backend.port", 18080));
        System.getProperties().put(HANDLE_KEY, server.control);
        return running = server;
    }

    /** Reloads the data file and forgets tokens, searches and bookings. */
    public void reset() {
        control.accept("reset");
    }

    public void stop() {
        control.accept("stop");
        synchronized (BackendServer.class) {
            if (running == this) running = null;
        }
    }

    /** The version that api/GetForceUpdateDetails reports; the app asks for an update above its own. */
    public void setAppVersion(int version) {
        control.accept("version:" + version);
    }

    public static void main(String[] args) throws Exception {
        startDefault();
        System.out.println("[backend] listening on http://127.0.0.1:" + Integer.getInteger("backend.port", 18080) + "/");
        Thread.currentThread().join();
    }

    private void command(String command) {
        synchronized (this) {
            if (command.equals("reset")) load();
            else if (command.startsWith("version:")) data.addProperty("appVersion", Integer.parseInt(command.substring(8)));
        }
        if (command.equals("stop")) {
            http.stop(0);
            executor.shutdown();
            System.getProperties().remove(HANDLE_KEY);
            synchronized (BackendServer.class) {
                if (running == this) running = null;
            }
        }
    }

    private void start(int port) {
        load();
        AccountApi.register(this);
        UsersApi.register(this);
        FlightsApi.register(this);
        HotelsApi.register(this);
        ActivitiesApi.register(this);
        MilesTripsApi.register(this);
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in cannot listen on port " + port, e);
        }
        http.createContext("/", this::serve);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.start();
    }

    private synchronized void load() {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend-data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        sessions.clear();
        tables.clear();
    }

    void route(String path, int level, Handler handler) {
        routes.put(path.toLowerCase(Locale.ROOT), new Object[]{level, handler});
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        int code = 200;
        String reply;
        try {
            Object[] route = routes.get(path.toLowerCase(Locale.ROOT));
            if (route == null) throw new HttpError(404, "Unknown path " + path);
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            JsonElement parsed = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
            JsonObject body = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            Object result;
            synchronized (this) {
                Session session = sessions.get(token(exchange));
                int level = (Integer) route[0];
                if (level >= SESSION && session == null) throw new HttpError(401, "Missing or unknown token");
                if (level == USER && session.userId == null) throw new HttpError(401, "Log in first");
                result = ((Handler) route[1]).handle(new Call(this, body, session));
            }
            reply = GSON.toJson(result instanceof JsonElement ? (JsonElement) result : GSON.toJsonTree(result));
        } catch (HttpError e) {
            code = e.code;
            reply = GSON.toJson(obj("Message", e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            reply = GSON.toJson(obj("Message", String.valueOf(e)));
        }
        System.out.println("[backend] " + exchange.getRequestMethod() + " /" + path + " -> " + code);
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String token(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null) return "";
        header = header.trim();
        return header.regionMatches(true, 0, "Bearer ", 0, 7) ? header.substring(7).trim() : header;
    }

    // ---- state shared by the areas ----

    /** Issues a random token for a user (null = guest) and the device it came from. */
    String issueToken(String userId, String deviceId) {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        sessions.put(token.toString(), new Session(userId, deviceId));
        return token.toString();
    }

    Map<String, JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    String newId(String prefix) {
        return prefix + (100000 + ++seq);
    }

    /** A short booking reference of capital letters and digits. */
    static String reference(int length) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder ref = new StringBuilder();
        for (int i = 0; i < length; i++) ref.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return ref.toString();
    }

    JsonArray list(String name) {
        return data.getAsJsonArray(name);
    }

    /** The entry of a data list whose field equals the value (case-insensitive), or null. */
    JsonObject find(String list, String field, String value) {
        if (value == null) return null;
        for (JsonElement e : list(list)) {
            if (value.equalsIgnoreCase(str(e.getAsJsonObject(), field))) return e.getAsJsonObject();
        }
        return null;
    }

    JsonObject user(String userId) {
        return find("users", "UserId", userId);
    }

    /** INR per unit of the currency is 1/rate; unknown currencies count as INR. */
    double rate(String currency) {
        JsonObject c = currency == null ? null : data.getAsJsonObject("currencies").getAsJsonObject(currency.toUpperCase(Locale.ROOT));
        return c == null ? 1 : c.get("rate").getAsDouble();
    }

    String currency(String currency) {
        return currency != null && data.getAsJsonObject("currencies").has(currency.toUpperCase(Locale.ROOT))
                ? currency.toUpperCase(Locale.ROOT) : "INR";
    }

    /** An INR amount in the given currency, rounded to cents. */
    double price(double inr, String currency) {
        return Math.round(inr * rate(currency) * 100) / 100.0;
    }

    // ---- JSON helpers ----

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A number that may come as a JSON number or a numeric string; 0 when absent or not a number. */
    static double num(JsonObject o, String key) {
        String s = str(o, key);
        try {
            return s == null || s.trim().isEmpty() ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean bool(JsonObject o, String key) {
        return "true".equalsIgnoreCase(str(o, key)) || num(o, key) == 1;
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static JsonElement tree(Object value) {
        if (value == null) return JsonNull.INSTANCE;
        return value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value);
    }

    /** An object from key/value pairs: obj("Status", 1, "Message", "OK"). */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) o.add((String) pairs[i], tree(pairs[i + 1]));
        return o;
    }

    static JsonArray arr(Object... items) {
        JsonArray a = new JsonArray();
        for (Object item : items) a.add(tree(item));
        return a;
    }

    static JsonArray arr(List<?> items) {
        return arr(items.toArray());
    }

    /** The objects of a JSON array (an absent array reads as empty). */
    static List<JsonObject> objects(JsonElement array) {
        List<JsonObject> out = new ArrayList<>();
        if (array != null && array.isJsonArray()) {
            for (JsonElement e : array.getAsJsonArray()) if (e.isJsonObject()) out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** The ResponseDefault envelope, with both spellings of the status. */
    static JsonObject status(int status, String message) {
        return obj("Status", status, "status", status, "Message", message);
    }
}
