package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the app's backend, which cannot be had: a small HTTP server on 127.0.0.1 with its
 * data in memory. Each area of the API (Accounts, ...) installs its routes here. A bad request is
 * answered with HTTP 400 and {errorCode, errorMsg}; a request without a valid token gets
 * errorCode 1001, and the app signs in again. Membership (gold) is granted only by a test's own
 * call to {@link #setGold} or for a paid purchase's receipt (Payment).
 */
public class StandInServer {

    public static final int ERROR_BAD_REQUEST = 1000;
    public static final int ERROR_TOKEN_EXPIRED = 1001;

    /** A route's work: the request in, the answer (turned into JSON) out. */
    public interface Route {
        Object handle(Request request);
    }

    /** An error answer. */
    public static class ApiError extends RuntimeException {
        final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: its query, its JSON body and the signed-in user, if any. */
    public class Request {
        public final Map<String, String> query = new HashMap<>();
        public final JsonObject body;
        /** The body as sent: a file's bytes for uploads. */
        public final byte[] raw;
        final String token;

        Request(HttpExchange exchange) throws IOException {
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            raw = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            JsonElement parsed = type != null && type.contains("json")
                    ? new JsonParser().parse(new String(raw, StandardCharsets.UTF_8)) : null;
            body = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            token = exchange.getRequestHeaders().getFirst("token");
        }

        /** The signed-in user's profile; a missing or expired token is refused. */
        public JsonObject me() {
            Long id = token == null ? null : tokens.get(token);
            if (id == null) throw new ApiError(ERROR_TOKEN_EXPIRED, "Please sign in again");
            return users.get(id);
        }

        public String param(String name) {
            if (query.containsKey(name)) return query.get(name);
            JsonElement value = body.get(name);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        }

        public long longParam(String name) {
            String value = param(name);
            if (value == null) throw new ApiError(ERROR_BAD_REQUEST, name + " is required");
            return Long.parseLong(value);
        }
    }

    public final Gson gson = new Gson();
    /** Profiles by id, in the field names of the app's ProfileBean. */
    public final Map<Long, JsonObject> users = new ConcurrentHashMap<>();
    final Map<Long, String> passwords = new ConcurrentHashMap<>();
    final Map<String, Long> tokens = new ConcurrentHashMap<>();
    /** Ids start from the clock, so accounts of an earlier run (e.g. on the XMPP server) never clash. */
    final AtomicLong ids = new AtomicLong(System.currentTimeMillis());
    /** Whom each user blocked, by user id. */
    public final Map<Long, Set<Long>> blocks = new ConcurrentHashMap<>();
    /** Reports sent, with the reporter's id. */
    public final List<JsonObject> reports = new CopyOnWriteArrayList<>();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final HttpServer http;
    private final Path files = Files.createTempDirectory("standin-files");

    public StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.createContext("/files/", this::serveFile);
        Accounts.install(this);
        Safety.install(this);
        Pictures.install(this);
        Messages.install(this);
        Bottles.install(this);
        Payment.install(this);
        Browse.install(this);
        Swipe.install(this);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public StandInServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public long nextId() {
        return ids.incrementAndGet();
    }

    /** Keeps an uploaded file and answers the URL it is served at. */
    public String saveFile(byte[] bytes, String extension) {
        try {
            Path file = Files.createTempFile(files, "f", extension);
            Files.write(file, bytes);
            return baseUrl() + "files/" + file.getFileName();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        Path file = files.resolve(exchange.getRequestURI().getPath().substring("/files/".length())).normalize();
        if (!file.startsWith(files) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, Files.size(file));
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file, out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** A new session token for the user. */
    public String newToken(long userId) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, userId);
        return token;
    }

    /** For tests: every session ends, as when tokens expire. */
    public void expireTokens() {
        tokens.clear();
    }

    public Set<Long> blocksOf(JsonObject user) {
        return blocks.computeIfAbsent(user.get("id").getAsLong(), id -> ConcurrentHashMap.newKeySet());
    }

    /** For tests only: otherwise membership comes only with a paid purchase's receipt (Payment). */
    public void setGold(long userId, int gold) {
        users.get(userId).addProperty("gold", gold);
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            Route route = routes.get(exchange.getRequestURI().getPath().substring(1));
            if (route == null) throw new ApiError(404, "No such call");
            answer = route.handle(new Request(exchange));
        } catch (ApiError e) {
            status = 400;
            JsonObject error = new JsonObject();
            error.addProperty("errorCode", e.code);
            error.addProperty("errorMsg", e.getMessage());
            answer = error;
        } catch (RuntimeException e) {
            status = 500;
            JsonObject error = new JsonObject();
            error.addProperty("errorCode", 500);
            error.addProperty("errorMsg", String.valueOf(e));
            answer = error;
        }
        byte[] bytes = gson.toJson(answer == null ? new JsonObject() : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
