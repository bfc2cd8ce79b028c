/*
 * Reaches RestClient's private static retrofit field by reflection to get its OkHttpClient. It
 * then waits until the dispatcher runs no call and the main looper has nothing queued.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixrovio.library.http.RestClient;

import java.lang.reflect.Field;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Lets the app's HTTP calls finish, so that no answer of one test lands in the next one.
 */
public class Calls {

    /** Runs the main looper until no call is in flight and no answer waits to be handled. */
    public static void settle() {
        try {
            Field field = RestClient.class.getDeclaredField("retrofit");
            field.setAccessible(true);
            Retrofit retrofit = (Retrofit) field.get(null);
            // Null means no request was ever built, so there is nothing to wait for.
            if (retrofit == null) return;
            OkHttpClient client = (OkHttpClient) retrofit.callFactory();
            Backend.idleUntil(() -> client.dispatcher().runningCallsCount() == 0
                    && shadowOf(Looper.getMainLooper()).isIdle());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
