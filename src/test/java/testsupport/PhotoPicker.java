/*
 * Idles so the dialog fragment is attached, then hands it a camera result carrying a plain 80×60
 * bitmap. It then clicks its use-photo button and idles again so the click's work runs.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.ixrovio.library.R;
import com.ixrovio.library.dialog.UploadPhotoDialog;

/**
 * Answers the open UploadPhotoDialog as a user does: the camera returns a photo, then "use photo".
 */
public class PhotoPicker {

    public static void takePhoto(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        UploadPhotoDialog dialog = (UploadPhotoDialog) activity.getSupportFragmentManager().findFragmentByTag("UploadPhotoDialog");
        Bitmap photo = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3366CC);
        // Calls onActivityResult directly, as no camera runs; data is the extra in which Android's
        // camera returns its thumbnail.
        dialog.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        dialog.getView().findViewById(R.id.btnUsePhoto).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
