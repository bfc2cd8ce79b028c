/*
 * One Robolectric test opens the main page, switches to the profile tab, and checks it against the
 * signed-in user's server record: the name and the unverified state first. It then approves a
 * verification on the server, leaves and returns to the tab so it reloads, and checks the verified
 * mark. Last, the edit and album buttons must start their activities. The finally block settles
 * calls and destroys the main page whatever fails.
 */
package com.calralin.christiandating.basic.profile.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calralin.christiandating.R;
import com.calralin.christiandating.basic.main.MainActivityApp;
import com.calralin.christiandating.basic.profile.AlbumActivity;
import com.calralin.christiandating.basic.profile.EditProfilesActivityApp;
import com.google.gson.JsonObject;
import com.ixrovio.library.model.ProfileBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import testsupport.Backend;
import testsupport.Calls;

/**
 * The own-profile tab shows the profile as the server has it, with its verification state, and
 * opens the editor and the album.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilesFragmentAppTest {

    @Test
    public void showsServerProfileAndVerificationStates() {
        JsonObject fields = new JsonObject();
        fields.addProperty("nickname", "Ruth");
        ProfileBean me = Backend.signIn("p" + System.nanoTime() + "@example.com", "secret1", fields);
        JsonObject onServer = Backend.get().users.get(me.getId());
        // userName is set on the server record after sign-in, so a shown "Ruth B" can only come
        // from the tab's own fetch.
        onServer.addProperty("userName", "Ruth B");
        ActivityController<MainActivityApp> controller = Robolectric.buildActivity(MainActivityApp.class).setup();
        MainActivityApp activity = controller.get();
        try {
            click(activity, R.id.tabProfiles);
            // Looked up in this tab's page: the Browse tab's rows have views of the same ids.
            View page = activity.getSupportFragmentManager().findFragmentByTag("ProfilesFragment").getView();
            TextView name = page.findViewById(R.id.tvUsername);
            View verify = page.findViewById(R.id.btnPhotoVerify);
            View verified = page.findViewById(R.id.ivVerified);
            // The name fills in asynchronously, so the tab's load is awaited before its states are
            // read.
            Backend.idleUntil(() -> "Ruth B".equals(name.getText().toString()));
            assertTrue("no verification yet: it can be started", verify.isEnabled());
            assertEquals(View.GONE, verified.getVisibility());
            assertEquals(View.GONE, page.findViewById(R.id.tvTips).getVisibility());

            // A reviewer approves on the server; the tab reloads when it is shown again.
            JsonObject verification = new JsonObject();
            verification.addProperty("type", 1);
            verification.addProperty("status", 1);
            onServer.add("identityVerification", verification);
            click(activity, R.id.tabBottle);
            click(activity, R.id.tabProfiles);
            // After the reload the verified mark shows and the verify button is GONE, not just
            // disabled.
            Backend.idleUntil(() -> verified.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, verify.getVisibility());

            click(activity, R.id.btnEditProfiles);
            // Only the class of the next started intent is compared; the editor itself is not
            // launched.
            assertEquals(EditProfilesActivityApp.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            click(activity, R.id.btnAlbum);
            assertEquals(AlbumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            Calls.settle();
            controller.destroy();
        }
    }

    private static void click(MainActivityApp activity, int id) {
        // The clock moves a second past the double-click guard; unlike the other tests' helpers,
        // the performClick result is not checked.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
