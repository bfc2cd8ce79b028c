/*
 * Robolectric tests that drive the profile editor against the in-process Backend. setUp signs in a
 * fresh user with seeded religion, age and region fields, keeps that user's record from Backend's
 * users map, and opens the editor. Each test taps a row, works the dialog or child screen it
 * opens, then polls with Backend.idleUntil until the server record and the row text both change.
 * Every activity opened through open is recorded, so tearDown can first settle outstanding calls
 * and then destroy them all.
 */
package com.calralin.christiandating.basic.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calralin.christiandating.R;
import com.google.gson.JsonObject;
import com.ixrovio.library.app.RegionPickActivity;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.rangeseekbar.RangeSeekBar;
import com.wx.wheelview.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testsupport.Backend;
import testsupport.Calls;

/**
 * Each row of the profile editor changes the profile on the server: a selector, the age wheel,
 * the age range, the region picker, and life motto and about me through the field editor.
 */
@RunWith(RobolectricTestRunner.class)
public class EditProfilesActivityAppTest {

    /**
     * Controllers of every activity started through open, including the picker and field editor,
     * so tearDown destroys them even when an assertion fails partway through a test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * The user's record as Backend's users map holds it; the idleUntil conditions read it on every
     * poll to see an update arrive.
     */
    private JsonObject onServer;
    private EditProfilesActivityApp activity;

    @Before
    public void setUp() {
        Backend.get();
        JsonObject fields = new JsonObject();
        fields.addProperty("religion", "3");
        fields.addProperty("age", 30);
        fields.addProperty("country", 36);
        fields.addProperty("state", 1060);
        fields.addProperty("city", 5153);
        // The nanoTime part gives each run its own email, so tests do not sign in to an account
        // another test created.
        ProfileBean me = Backend.signIn("e" + System.nanoTime() + "@example.com", "secret1", fields);
        onServer = Backend.get().users.get(me.getId());
        activity = open(EditProfilesActivityApp.class, null);
        // The editor fills its rows after an asynchronous load; waiting for the religion row to
        // show the seeded value makes sure the load finished before the region row is checked.
        Backend.idleUntil(() -> "Catholic".equals(text(activity, R.id.tvReligion)));
        assertEquals("Toronto", text(activity, R.id.tvRegion));
    }

    @After
    public void tearDown() {
        // Settling comes before destroying, so no outstanding call completes after its screen is
        // gone.
        Calls.settle();
        for (ActivityController<?> controller : opened) controller.destroy();
    }

    @Test
    public void selectorAgeAndAgeRangeRowsUpdateServer() {
        click(activity, R.id.tvReligion);
        DialogFragment pick = dialog("DataPickDialog");
        ListView list = pick.getDialog().findViewById(R.id.lvData);
        // Position 0 picks the first entry; nothing is sent until Confirm is clicked.
        list.performItemClick(list.getChildAt(0), 0, 0);
        pick.getDialog().findViewById(R.id.btnConfirm).performClick();
        Backend.idleUntil(() -> "1".equals(onServer.get("religion").getAsString()));
        assertEquals("Anglican", text(activity, R.id.tvReligion));

        click(activity, R.id.tvAge);
        DialogFragment age = dialog("AgePickDialog");
        ((WheelView<?>) age.getView().findViewById(R.id.mWheelView)).setSelection(40 - 18);
        press(age.getView().findViewById(R.id.btnSave));
        Backend.idleUntil(() -> onServer.get("age").getAsInt() == 40);
        // Lets the age save finish before the range dialog opens, so the two saves do not overlap.
        Calls.settle();

        click(activity, R.id.tvAgeRange);
        DialogFragment range = dialog("AgeRangePick");
        ((RangeSeekBar) range.getView().findViewById(R.id.mRangeSeekBar)).setMinStartValue(25).setMaxStartValue(35).apply();
        press(range.getView().findViewById(R.id.btnSave));
        // The record has no filterMaxAge before this save, so its appearing marks the save's
        // arrival.
        Backend.idleUntil(() -> onServer.has("filterMaxAge"));
        assertEquals(25, onServer.get("filterMinAge").getAsInt());
        assertEquals(35, onServer.get("filterMaxAge").getAsInt());
        // After settling, the row shows both bounds joined by a hyphen, e.g. 25 and 35 give
        // "25-35".
        Calls.settle();
        assertEquals("25-35", text(activity, R.id.tvAgeRange));
    }

    @Test
    public void regionRowUpdatesServerThroughRegionPicker() {
        click(activity, R.id.tvRegion);
        // The region row starts the picker by intent; building that intent into a real activity
        // lets the test drive the picker's own views.
        RegionPickActivity picker = open(RegionPickActivity.class, shadowOf(activity).getNextStartedActivity());
        click(picker, R.id.rlCity);
        RecyclerView rows = picker.findViewById(R.id.mRecyclerView);
        // Walks positions from 0 until rowText returns "Ottawa", which also taps that row; the
        // assertion ends the loop with a failure once the index passes the item count instead of
        // looping forever.
        for (int i = 0; !"Ottawa".equals(rowText(rows, i)); i++) {
            assertTrue("Ottawa is listed", i < rows.getAdapter().getItemCount());
        }
        // performIdentifierAction returns true only when the save item exists and its action ran.
        assertTrue(toolbar(picker).getMenu().performIdentifierAction(R.id.action_save, 0));

        // The city id becomes 5154 while the state stays at the seeded 1060, and the editor row
        // follows.
        Backend.idleUntil(() -> onServer.get("city").getAsLong() == 5154);
        assertEquals(1060, onServer.get("state").getAsLong());
        assertEquals("Ottawa", text(activity, R.id.tvRegion));
    }

    @Test
    public void lifeMottoAndAboutMeUpdateServerThroughFieldEditor() {
        // The life motto row is tapped on its own text, the about-me row on its label while its
        // value is read from tvAboutMe; they write religionIntroduce and introduce.
        editField(R.id.tvLifeMotto, R.id.tvLifeMotto, "religionIntroduce", "Faith, hope and love");
        editField(R.id.tvAboutMeLabel, R.id.tvAboutMe, "introduce", "I sing in the choir");
    }

    /** Taps a row (or its label), types the value in the field editor and saves. */
    private void editField(int tapId, int rowId, String field, String value) {
        // Waits in this order: the server field holds the value, the editor is finishing, then the
        // row shows it, since the row can only refresh after the editor returns.
        click(activity, tapId);
        EditFieldActivity editor = open(EditFieldActivity.class, shadowOf(activity).getNextStartedActivity());
        ((EditText) editor.findViewById(R.id.etContent)).setText(value);
        // Save is the menu item's action view, so that view is clicked directly; the assertion
        // fails if it has no click listener.
        assertTrue(toolbar(editor).getMenu().findItem(R.id.action_save).getActionView().performClick());

        Backend.idleUntil(() -> onServer.has(field) && value.equals(onServer.get(field).getAsString()));
        Backend.idleUntil(editor::isFinishing);
        Backend.idleUntil(() -> value.equals(text(activity, rowId)));
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume; the controller is recorded
        // for tearDown before the looper is idled.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        // Idling runs work the activity posted while starting, such as its first load, before the
        // test looks at it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private DialogFragment dialog(String tag) {
        // Dialogs are found by fragment tag in the editor's support fragment manager; a dialog not
        // shown gives null.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void click(Activity activity, int id) {
        press(activity.findViewById(id));
    }

    /** A click, after the half second in which the screens drop a second click. */
    private static void press(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertTrue(view.performClick());
        // Idling runs whatever the click posted, such as showing a dialog or starting an activity,
        // before the next step looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of a list row, tapping it when it is "Ottawa". */
    private static String rowText(RecyclerView rows, int position) {
        // A RecyclerView binds no rows until measured and laid out, so after scrolling it is
        // forced to 480 by 800 pixels to make the row at the position exist for
        // findViewByPosition.
        rows.scrollToPosition(position);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        View row = rows.getLayoutManager().findViewByPosition(position);
        // A position with no laid-out row yields null, which never equals "Ottawa", so the caller
        // keeps looping until its bound check fails.
        String name = row == null ? null : ((TextView) row).getText().toString();
        if ("Ottawa".equals(name)) {
            row.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return name;
    }

    private static Toolbar toolbar(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The toolbar is taken as the first child of the first child of the content view, which is
        // how these screens lay it out.
        return (Toolbar) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }
}
