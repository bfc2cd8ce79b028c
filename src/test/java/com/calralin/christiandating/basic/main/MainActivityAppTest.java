/*
 * Drives MainActivityApp under Robolectric with the testsupport backend. One test signs in a fresh
 * user and walks both the tab bar and the bus-driven tab switch; the other starts with no user
 * signed in. Each tab change idles the main looper so fragment transactions commit before the
 * assertions. Pages are looked up by fragment tag, which shows they are added once and then shown
 * or hidden.
 */
package com.calralin.christiandating.basic.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.calralin.christiandating.R;
import com.calralin.christiandating.basic.profile.fragment.ProfilesFragmentApp;
import com.google.gson.JsonObject;
import com.ixrovio.dating.basic.splash.SplashActivity;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.TabSwitchEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testsupport.Backend;
import testsupport.Calls;

/**
 * The main page: its tab bar switches pages; without a signed-in user it sends the user to the start.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityAppTest {

    @Before
    public void setUp() {
        // Runs before each test, so the backend exists before any activity starts.
        Backend.get();
    }

    @Test
    public void tabsSwitchAndTabThreeShowsOwnProfileWithoutControlsOfAbsentPages() {
        // nanoTime makes the e-mail new on every run, so the account cannot clash with one from
        // another test.
        Backend.signIn("m" + System.nanoTime() + "@example.com", "secret1", new JsonObject());
        // setup() takes the activity through create, start, resume and visible before any
        // assertion.
        ActivityController<MainActivityApp> controller = Robolectric.buildActivity(MainActivityApp.class).setup();
        MainActivityApp activity = controller.get();
        try {
            assertTrue("tab 1 opens first", activity.findViewById(R.id.tabBrowse).isSelected());
            assertEquals("this build has no Moments page", View.GONE, activity.findViewById(R.id.tabMoments).getVisibility());

            activity.findViewById(R.id.tabProfiles).performClick();
            // Fragment commits are posted to the main looper, so it is idled before the page is
            // looked up.
            shadowOf(Looper.getMainLooper()).idle();
            Fragment page = activity.getSupportFragmentManager().findFragmentByTag("ProfilesFragment");
            assertTrue(page instanceof ProfilesFragmentApp);
            assertTrue(page.isVisible());
            // The page's root is attached directly to flContentFrame, the container the tabs fill.
            assertSame(page.getView().getParent(), activity.findViewById(R.id.flContentFrame));
            assertTrue(activity.findViewById(R.id.tabProfiles).isSelected());
            assertEquals(View.GONE, page.getView().findViewById(R.id.btnMoments).getVisibility());
            assertEquals(View.GONE, page.getView().findViewById(R.id.btnSettings).getVisibility());

            // A TabSwitchEvent posted on the bus switches to the bottle tab without any click, so
            // the activity must be listening on the bus.
            BusProvider.getInstance().post(new TabSwitchEvent(7));
            shadowOf(Looper.getMainLooper()).idle();
            Fragment bottle = activity.getSupportFragmentManager().findFragmentByTag("DriftBottleFragment");
            assertTrue(bottle.isVisible());
            assertTrue("the page left is hidden", page.isHidden());
            assertTrue(activity.findViewById(R.id.tabBottle).isSelected());

            activity.findViewById(R.id.tabProfiles).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // assertSame proves the second click reuses the first fragment rather than creating
            // another.
            assertSame("the page is made once", page, activity.getSupportFragmentManager().findFragmentByTag("ProfilesFragment"));
            assertTrue(page.isVisible());
            assertTrue(bottle.isHidden());
        } finally {
            // Placed in finally so it and destroy run even after a failed assertion.
            Calls.settle();
            controller.destroy();
        }
    }

    @Test
    public void withoutOwnProfileOpensStartPage() {
        // No user is signed in by this test.
        MainActivityApp activity = Robolectric.buildActivity(MainActivityApp.class).setup().get();

        // getNextStartedActivity returns the intent the activity started; the activity also
        // finishes itself.
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
