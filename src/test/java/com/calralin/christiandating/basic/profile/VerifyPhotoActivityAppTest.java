/*
 * One Robolectric test goes from the main page's profile tab to the photo verification screen,
 * takes photos through PhotoPicker, and counts held photos as files starting with photo_ in the
 * cache directory. It checks that taking a photo into one holder drops the other, that clearing
 * the held photo disables upload, and that an upload records a verification on the server and
 * disables the tab's verify button. The finally block settles calls and destroys both activities
 * even when an assertion fails.
 */
package com.calralin.christiandating.basic.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.calralin.christiandating.R;
import com.calralin.christiandating.basic.main.MainActivityApp;
import com.google.gson.JsonObject;
import com.ixrovio.library.model.ProfileBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;

import testsupport.Backend;
import testsupport.Calls;
import testsupport.PhotoPicker;

/**
 * Photo verification from the profile tab: one photo is held at a time (gesture or ID), and the
 * held photo is sent for review, which the profile tab then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyPhotoActivityAppTest {

    @Test
    public void holdsOnePhotoAtATimeAndSendsItForReview() {
        Backend.get();
        ProfileBean me = Backend.signIn("v" + System.nanoTime() + "@example.com", "secret1", new JsonObject());
        JsonObject onServer = Backend.get().users.get(me.getId());
        ActivityController<MainActivityApp> mainController = Robolectric.buildActivity(MainActivityApp.class).setup();
        MainActivityApp main = mainController.get();
        ActivityController<VerifyPhotoActivityApp> controller = null;
        try {
            press(main.findViewById(R.id.tabProfiles));
            View btnPhotoVerify = main.findViewById(R.id.btnPhotoVerify);
            // The verify button is disabled until the tab has loaded the profile, so clicking
            // earlier would fail.
            Backend.idleUntil(btnPhotoVerify::isEnabled);
            press(btnPhotoVerify);
            // The button only fires an intent; building it into an activity gives the screen under
            // test.
            controller = Robolectric.buildActivity(VerifyPhotoActivityApp.class, shadowOf(main).getNextStartedActivity()).setup();
            VerifyPhotoActivityApp activity = controller.get();
            View upload = activity.findViewById(R.id.btnUploadId);
            // With no photo held, upload is disabled.
            assertFalse(upload.isEnabled());

            press(activity.findViewById(R.id.ivGestureHolder));
            PhotoPicker.takePhoto(activity);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.ivGesture).getVisibility());
            assertTrue(upload.isEnabled());
            // Each held photo is one cache file, so one photo gives a count of 1.
            assertEquals(1, heldFiles(activity));

            press(activity.findViewById(R.id.ivPhotoHolder));
            PhotoPicker.takePhoto(activity);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.ivPhoto).getVisibility());
            // Taking the ID photo hides the gesture photo and deletes its file, so the count stays
            // 1.
            assertEquals(View.GONE, activity.findViewById(R.id.ivGesture).getVisibility());
            assertEquals("the first photo is dropped", 1, heldFiles(activity));

            // The edit label clears the held photo and its file; tapping tvTips2 then starts a new
            // capture for the upload.
            press(activity.findViewById(R.id.ivEditLabel1));
            assertFalse(upload.isEnabled());
            assertEquals(0, heldFiles(activity));
            press(activity.findViewById(R.id.tvTips2));
            PhotoPicker.takePhoto(activity);

            press(upload);
            Backend.idleUntil(activity::isFinishing);
            JsonObject verification = onServer.getAsJsonObject("identityVerification");
            // The upload leaves identityVerification with type 1 and status 0 on the server
            // record, and the held file is deleted.
            assertEquals(1, verification.get("type").getAsInt());
            assertEquals(0, verification.get("status").getAsInt());
            assertEquals(0, heldFiles(activity));
            // Idling lets the profile tab process the change before its tip and button are
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("pending review", View.VISIBLE, main.findViewById(R.id.tvTips).getVisibility());
            assertFalse(btnPhotoVerify.isEnabled());
        } finally {
            Calls.settle();
            if (controller != null) controller.destroy();
            mainController.destroy();
        }
    }

    private static int heldFiles(Activity activity) {
        // listFiles gives null when the directory cannot be listed, which is counted as no held
        // photos.
        File[] photos = activity.getCacheDir().listFiles((dir, name) -> name.startsWith("photo_"));
        return photos == null ? 0 : photos.length;
    }

    private static void press(View view) {
        // Advancing the clock a second puts each click past the screens' guard against quick
        // second clicks; the click must be handled, and idling runs what it posted.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
