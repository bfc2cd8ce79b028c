/*
 * Seeds the signed-in user's server record with one picture, opens AlbumActivity and drives its
 * six-slot grid. Adding a photo from an empty slot fills slot 1, and deleting needs the dialog's
 * positive button. The test keeps the same JsonArray it put on the server record, so its size
 * reflects the server's changes.
 */
package com.calralin.christiandating.basic.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calralin.christiandating.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrovio.library.model.ProfileBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import standin.StandInServer;
import testsupport.Backend;
import testsupport.Calls;
import testsupport.PhotoPicker;

/**
 * The album: a new photo goes into the first empty slot; a photo is deleted only after confirming.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    @Test
    public void addsPhotoIntoFirstEmptySlotAndDeletesOneAfterConfirming() {
        StandInServer server = Backend.get();
        ProfileBean me = Backend.signIn("a" + System.nanoTime() + "@example.com", "secret1", new JsonObject());
        // The server's own record of the user; editing it before the activity starts decides what
        // the album loads.
        JsonObject onServer = server.users.get(me.getId());
        JsonObject first = new JsonObject();
        first.addProperty("id", server.nextId());
        // One byte is saved under a .jpg name, and the returned value becomes the picture field.
        first.addProperty("picture", server.saveFile(new byte[]{1}, ".jpg"));
        JsonArray pictures = new JsonArray();
        pictures.add(first);
        onServer.add("pictures", pictures);
        ActivityController<AlbumActivity> controller = Robolectric.buildActivity(AlbumActivity.class).setup();
        AlbumActivity activity = controller.get();
        RecyclerView grid = activity.findViewById(R.id.mRecyclerView);
        try {
            // Waits until slot 0 shows its delete button, meaning the seeded picture is on screen.
            Backend.idleUntil(() -> filled(grid, 0));
            // The grid has six slots no matter how many photos exist.
            assertEquals(6, grid.getAdapter().getItemCount());

            // Slot 3 is pressed, yet slot 1 is expected to fill, showing a new photo goes to the
            // first empty slot rather than the one pressed.
            press(slot(grid, 3));
            PhotoPicker.takePhoto(activity);
            Backend.idleUntil(() -> filled(grid, 1));
            assertEquals(2, pictures.size());
            assertTrue(!filled(grid, 2) && !filled(grid, 3));

            press(slot(grid, 0).findViewById(R.id.btnDelete));
            // Cancelling first must leave the photo in place; the second press with the positive
            // button deletes it.
            ShadowDialog.getLatestDialog().findViewById(R.id.btnAlertNegative).performClick();
            press(slot(grid, 0).findViewById(R.id.btnDelete));
            ShadowDialog.getLatestDialog().findViewById(R.id.btnAlertPositive).performClick();
            Backend.idleUntil(() -> !filled(grid, 0));
            assertEquals(1, pictures.size());
            // The remaining server entry is the added photo, not the first one.
            assertNotEquals("the first photo is gone", first.get("id"), pictures.get(0).getAsJsonObject().get("id"));
            // The other photo stays in slot 1; the freed slot 0 is left empty rather than refilled
            // by shifting.
            assertTrue(filled(grid, 1));
        } finally {
            Calls.settle();
            controller.destroy();
        }
    }

    private static View slot(RecyclerView grid, int position) {
        // The grid is measured and laid out at a fixed 480x1600 on every lookup so its view
        // holders exist; without a layout pass, findViewHolderForAdapterPosition returns null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 1600);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean filled(RecyclerView grid, int position) {
        // A slot counts as filled when its delete button is visible.
        return slot(grid, position).findViewById(R.id.btnDelete).getVisibility() == View.VISIBLE;
    }

    private static void press(View view) {
        // Advancing the clock a second keeps presses outside the 500 ms that ViewUtils.isFastClick
        // treats as fast.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // performClick returns true only when a click listener ran, so this also checks the view
        // has a handler.
        assertTrue(view.performClick());
        // Idling runs the work the click posted before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
