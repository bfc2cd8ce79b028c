/*
 * Finds the launcher activity through the package manager's launch intent for this package, builds
 * it with Robolectric, checks its class and draws its decor view into a bitmap written as PNG.
 */
package start;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import testsupport.Backend;

/**
 * The app's start on this host: the manifest's launcher activity under Robolectric, against the
 * stand-in backend; what it shows is saved as target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartRun {

    @Test
    public void launcherActivityStartsAndIsSaved() throws Exception {
        // Called first so the server.base.url property is set before the app starts and makes its
        // requests.
        Backend.get();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the launch intent names a class that is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        assertEquals(launcher, activity.getClass());
        // The decor view must have been laid out with a size; a zero width or height makes
        // createBitmap throw.
        save(activity.getWindow().getDecorView().getRootView(), new File("target/screenshots/start.png"));
    }

    private static void save(View view, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // With native graphics mode, draw fills the bitmap with real pixels.
        view.draw(new Canvas(bitmap));
        // mkdirs' result is ignored, as the folder may already exist from an earlier run.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
