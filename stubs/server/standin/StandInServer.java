package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the app's backend, which cannot be had: a small HTTP server on 127.0.0.1 with its
 * data in memory. Each area of the API (Accounts, ...) installs its routes here. A bad request is
 * answered with HTTP 400 and {errorCode, errorMsg}; a request without a valid token gets
 * errorCode 1001, and the app signs in again. Membership (gold) is granted only by a test's own
 * call to {@link #setGold}.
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
        final String token;

        Request(HttpExchange exchange) throws IOException {
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            JsonElement parsed = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            body = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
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
    final AtomicLong ids = new AtomicLong(1000);
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final HttpServer http;

    public StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        Accounts.install(this);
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

    /** For tests only: membership is never granted otherwise. */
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

    /** Starts the stand-in on the given port (default 8990) until the process ends. */
    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8990).start();
        System.out.println("stand-in server at " + server.baseUrl());
    }
}
