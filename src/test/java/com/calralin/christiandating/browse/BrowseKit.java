/*
 * Shared helpers for the browse and swipe tests. A kit holds the server from Backend.get(), signs
 * in the viewing user and registers others with profile fields, and starts activities through
 * Robolectric, keeping each controller so that close can destroy it. Static helpers lay out the
 * Browse list to read its rows, click with a clock step and a looper drain, and check where a tap
 * routed. A test makes the kit, calls signIn before main so the page finds a cached profile, adds
 * users, and calls close after the test.
 */
package com.calralin.christiandating.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calralin.christiandating.R;
import com.calralin.christiandating.basic.main.MainActivityApp;
import com.google.gson.JsonObject;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.route.RouteM;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import testsupport.Backend;
import testsupport.Calls;

/**
 * Users on the stand-in for browse tests, and the pages they run. Accounts of earlier tests are
 * marked removed so that each test browses only its own users.
 */
public class BrowseKit {

    /**
     * Tests edit its users map directly, keyed by the id that add returns, to set fields such as
     * likedIds or latitude.
     */
    public final StandInServer server = Backend.get();
    /**
     * Null until signIn runs; tests read its id to find the signed-in user's server record.
     */
    public ProfileBean me;
    /**
     * Every controller made through start, in start order, so that close can take each one down.
     */
    private final List<ActivityController<?>> pages = new ArrayList<>();

    public BrowseKit() {
        // Runs once per kit, before any user of the current test exists, so users added afterwards
        // keep their own status.
        for (JsonObject user : server.users.values()) user.addProperty("userStatus", 3);
    }

    /**
     * Gender is a string code: "1" for the men and "2" for the women in these tests, with
     * filterGender using the same codes.
     */
    private static JsonObject fields(String name, String gender, int age) {
        JsonObject fields = new JsonObject();
        fields.addProperty("nickname", name);
        fields.addProperty("gender", gender);
        fields.addProperty("age", age);
        return fields;
    }

    /** Signs in a man of 30 seeking women of 20 to 40. */
    public ProfileBean signIn() {
        JsonObject fields = fields("Adam", "1", 30);
        fields.addProperty("filterGender", "2");
        fields.addProperty("filterMinAge", "20");
        fields.addProperty("filterMaxAge", "40");
        // The nanoTime suffix gives each run a new email, so it never collides with an account
        // from an earlier test; the profile is kept in me as well as returned.
        return me = Backend.signIn("adam" + System.nanoTime() + "@example.com", "pw", fields);
    }

    public long add(String name, String gender, int age) {
        // Returns the new user's id, which is also its key in server.users.
        return Backend.register(name + System.nanoTime() + "@example.com", "pw", fields(name, gender, age));
    }

    public <T extends Activity> T start(Class<T> page, Intent intent) {
        // setup() takes the page through create, start and resume; the intent may be null.
        ActivityController<T> controller = Robolectric.buildActivity(page, intent).setup();
        pages.add(controller);
        return controller.get();
    }

    public MainActivityApp main() {
        return start(MainActivityApp.class, null);
    }

    /** Lets the calls finish and ends the pages, so that they leave the event bus. */
    public void close() {
        Calls.settle();
        for (ActivityController<?> page : pages) page.pause().stop().destroy();
    }

    public static View row(Activity main, int index) {
        RecyclerView list = main.findViewById(R.id.mRecyclerView);
        // The list has no parent to size it, so it is measured and laid out at 1080 by 4000
        // exactly; without layout it has no child views. 4000 is tall enough for every row of
        // these short lists.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Null once index passes the last laid-out row.
        return list.getChildAt(index);
    }

    /** The names on the Browse list's rows, top first. */
    public static List<String> names(Activity main) {
        List<String> names = new ArrayList<>();
        // Each pass asks for the row at the current count and stops at the first null, laying the
        // list out again every time.
        for (View row; (row = row(main, names.size())) != null; ) {
            // The label holds the name before " | ": a label of "Mary | 35" gives Mary.
            names.add(((TextView) row.findViewById(R.id.tvLabel)).getText().toString().split(" \\| ")[0]);
        }
        return names;
    }

    public static void click(View view) {
        // Moves Robolectric's clock a second forward, so clicks in one test are at least a second
        // apart.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
        // Runs what the click posted to the main looper, so its effects are in place when this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The route's page was started, or nothing while this build has no such page. */
    public static void assertRouted(Activity from, String route) {
        // getNextStartedActivity takes the intent off the shadow's queue, so a second check on the
        // same page sees the next one.
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<?> page = RouteM.find(route);
        if (page == null) assertNull(next);
        else assertEquals(page.getName(), next.getComponent().getClassName());
    }
}
