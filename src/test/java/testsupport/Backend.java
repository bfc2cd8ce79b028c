package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The stand-in backend for tests: one per test sandbox, on a free port that the app's
 * server.base.url setting points at.
 */
public class Backend {

    private static StandInServer server;

    public static synchronized StandInServer get() {
        if (server == null) {
            try {
                server = new StandInServer(0).start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("server.base.url", server.baseUrl());
        }
        return server;
    }

    /** Registers an account over HTTP, as a user elsewhere would; returns its id. */
    public static long register(String email, String password, JsonObject fields) {
        JsonObject body = fields.deepCopy();
        body.addProperty("email", email);
        body.addProperty("password", password);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(get().baseUrl() + "user/register").openConnection();
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            String answer = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            return server.gson.fromJson(answer, JsonObject.class).getAsJsonObject("user").get("id").getAsLong();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive from another thread). */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
