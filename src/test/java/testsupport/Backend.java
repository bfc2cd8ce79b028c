/*
 * Shares one StandInServer per sandbox and does the account set-up a user would do. Register and
 * login go as raw JSON posts over HttpURLConnection, outside the app's own HTTP client. signIn
 * then caches the logged-in profile in BaseApp, so the app's own requests carry its token.
 * idleUntil bridges the server's threads and the Robolectric main looper.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.utils.ViewUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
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

    /**
     * Static, so one instance is kept as long as this class stays loaded; null until the first
     * get.
     */
    private static StandInServer server;

    /**
     * The stand-in, started on first use. Also forgets the last click time, which outlives a
     * test while the clock starts again, so a test's first click is not dropped as a fast one.
     */
    public static synchronized StandInServer get() {
        try {
            // Reset on every call, before the null check, so each test that calls get starts from
            // zero.
            Field lastClick = ViewUtils.class.getDeclaredField("lastClickTime");
            lastClick.setAccessible(true);
            lastClick.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (server == null) {
            try {
                // Port 0 lets the system pick a free port; baseUrl then reports the port chosen.
                server = new StandInServer(0).start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // Set only once, after start, so every later call keeps pointing at the same port.
            System.setProperty("server.base.url", server.baseUrl());
        }
        return server;
    }

    /** Registers an account over HTTP, as a user elsewhere would; returns its id. */
    public static long register(String email, String password, JsonObject fields) {
        // deepCopy leaves the caller's object unchanged, so one fields object can be passed again.
        JsonObject body = fields.deepCopy();
        body.addProperty("email", email);
        body.addProperty("password", password);
        if (!body.has("nickname")) body.addProperty("nickname", "Member");
        // Expects an answer shaped as user.id; any other shape fails here with a null or cast
        // error.
        return post("user/register", body).getAsJsonObject("user").get("id").getAsLong();
    }

    private static JsonObject post(String path, JsonObject body) {
        try {
            // The path is appended straight to baseUrl, so these relative paths rely on baseUrl
            // ending in a slash.
            HttpURLConnection connection = (HttpURLConnection) new URL(get().baseUrl() + path).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws IOException for an HTTP error status, which surfaces below as
            // IllegalStateException.
            String answer = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            return server.gson.fromJson(answer, JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Registers an account and signs it in on this device, as the sign-in page does: the profile
     * with its token and password is cached.
     */
    public static ProfileBean signIn(String email, String password, JsonObject fields) {
        register(email, password, fields);
        JsonObject login = new JsonObject();
        login.addProperty("email", email);
        login.addProperty("password", password);
        JsonObject answer = post("user/login", login);
        // The token comes beside the user in the login answer and is set on the bean by hand.
        ProfileBean me = server.gson.fromJson(answer.get("user"), ProfileBean.class);
        me.setToken(answer.get("token").getAsString());
        // randomStr keeps the password; the expired-token test relies on it being used to sign in
        // again.
        me.setRandomStr(password);
        BaseApp.getInstance().cacheMyProfile(me);
        return me;
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive from another thread). */
    public static void idleUntil(BooleanSupplier condition) {
        // Gives up after five seconds; each round idles the main looper, then sleeps 10 ms so
        // answers from HTTP threads can be posted.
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
