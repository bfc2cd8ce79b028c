/*
 * Covers drift bottles on MainActivityApp's bottle tab and on the BottleListActivity and
 * BottleDetailsActivity pages. Helpers sign in users with unique emails, click with a one-second
 * clock step and a looper drain, and pick by waiting for the picked panel or a new toast. The
 * signed-in user is changed by signing in again or by caching another profile in BaseApp, which
 * the pages read when they make their requests. Another test makes the first page fail by caching
 * a different id, puts the right id back, retries, then loads the next page.
 */
package com.ixrovio.dating.bottle;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calralin.christiandating.R;
import com.calralin.christiandating.basic.main.MainActivityApp;
import com.google.gson.JsonObject;
import com.ixrovio.dating.bottle.http.HttpApiClient;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.DataLoadingLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import testsupport.Backend;

/**
 * Drift bottles between two users: A posts from tab 7, B picks it and replies, A sees the reply
 * in my bottles and deletes the bottle; an empty list leads to the post form.
 */
@RunWith(RobolectricTestRunner.class)
public class DriftBottleTest {

    @Before
    public void setUp() {
        Backend.get();
    }

    private static ProfileBean signIn(String name) {
        JsonObject fields = new JsonObject();
        fields.addProperty("nickname", name);
        // The nanoTime suffix makes each email new, so a name can be reused across tests.
        return Backend.signIn(name + System.nanoTime() + "@example.com", "secret", fields);
    }

    private static void click(Activity activity, int id) {
        // Moves the clock a second forward, so clicks in one test are at least a second apart.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Activity bottleTab() {
        // A new main page is built each time, for whichever user is signed in now.
        Activity main = Robolectric.buildActivity(MainActivityApp.class).setup().get();
        click(main, R.id.tabBottle);
        return main;
    }

    /** Picks and waits for the answer: the picked bottle's text, or null when none came. */
    private static String pick(Activity main) {
        // The toast count is taken first, so an earlier toast cannot end the wait.
        int toasts = ShadowToast.shownToastCount();
        click(main, R.id.btnPick);
        Backend.idleUntil(() -> shown(main, R.id.lnlPicked) || ShadowToast.shownToastCount() > toasts);
        // Null when a toast came and no bottle was picked.
        return shown(main, R.id.lnlPicked) ? text(main, R.id.tvPicked) : null;
    }

    @Test
    public void postPickReplyThenReadAndDeleteInMyBottles() {
        ProfileBean anna = signIn("Anna");
        String content = "Anyone for the choir on Sunday? " + System.nanoTime();
        Activity main = bottleTab();
        click(main, R.id.btnPost);
        ((EditText) main.findViewById(R.id.etContent)).setText(content);
        click(main, R.id.btnSend);
        // The post form hides once the bottle is sent.
        Backend.idleUntil(() -> !shown(main, R.id.lnlPost));
        assertEquals("Your bottle is out at sea", ShadowToast.getTextOfLatestToast());
        // Anna's own pick does not bring back her own bottle.
        assertNotEquals(content, pick(main));

        signIn("Ben");
        Activity benMain = bottleTab();
        // Ben, a different user, picks up Anna's bottle.
        assertEquals(content, pick(benMain));
        ((EditText) benMain.findViewById(R.id.etReply)).setText("Count me in");
        click(benMain, R.id.btnReply);
        Backend.idleUntil(() -> !shown(benMain, R.id.lnlPicked));
        // After the reply, picking again does not bring the same bottle.
        assertNotEquals(content, pick(benMain));

        // Caching Anna's profile switches back to her without another sign-in.
        BaseApp.getInstance().cacheMyProfile(anna);
        Activity list = Robolectric.buildActivity(BottleListActivity.class).setup().get();
        RecyclerView recycler = list.findViewById(R.id.mRecyclerView);
        Backend.idleUntil(() -> recycler.getAdapter().getItemCount() == 1);
        // Laid out at 1080 by 1920 so that the single row exists as child 0.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        View row = recycler.getChildAt(0);
        assertEquals(content, ((TextView) row.findViewById(R.id.tvContent)).getText().toString());
        assertEquals("Replies: 1", ((TextView) row.findViewById(R.id.tvReplies)).getText().toString());
        // A second step before the row click, like the click helper.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        row.performClick();

        Intent intent = shadowOf(list).getNextStartedActivity();
        // The intent from the list row starts the details page for that bottle.
        Activity details = Robolectric.buildActivity(BottleDetailsActivity.class, intent).setup().get();
        assertEquals(content, text(details, R.id.tvDesc));
        assertEquals("Ben", text(details, R.id.tvReplier));
        assertEquals("Count me in", text(details, R.id.tvComment));
        click(details, R.id.btnDelete);
        // Delete asks for confirmation, and the positive button confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAlertPositive).performClick();
        Backend.idleUntil(details::isFinishing);
        // Runs what the list page posted when the details page finished, so the deleted row is
        // gone.
        shadowOf(getMainLooper()).idle();
        assertEquals(0, recycler.getAdapter().getItemCount());
        // With no bottles left, the empty view shows.
        assertEquals(View.VISIBLE, ((DataLoadingLayout) list.findViewById(R.id.mDataLoadLayout)).getCustomView().getVisibility());
    }

    /** Scrolls my bottles to their end, which asks for the next page. */
    private static void scrollToEnd(RecyclerView recycler) {
        // At 480 by 400 not every row fits, so the large scrollBy reaches the end and asks for
        // more.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 400);
        recycler.scrollBy(0, 100000);
        shadowOf(getMainLooper()).idle();
    }

    /** A next page that failed is retried from the first page, and paging still goes on after. */
    @Test
    public void aFailedNextPageIsRetriedAndPagingGoesOn() throws Exception {
        String me = String.valueOf(signIn("Dan").getId());
        // 16 bottles, one more than the 15 of the first load, so a next page exists.
        for (int i = 1; i <= 16; i++) {
            HttpApiClient.postBottle("Bottle " + i).execute();
        }
        Activity list = Robolectric.buildActivity(BottleListActivity.class).setup().get();
        RecyclerView recycler = list.findViewById(R.id.mRecyclerView);
        Backend.idleUntil(() -> recycler.getAdapter().getItemCount() == 15);

        // the server refuses the next page: it is asked for with another user's id
        BaseApp.getInstance().cacheMyProfile("id", "0");
        scrollToEnd(recycler);
        ArrayList<View> retry = new ArrayList<>();
        // findViewsWithText adds to retry on every poll, so only the first match is checked.
        Backend.idleUntil(() -> {
            list.findViewById(R.id.mDataLoadLayout).findViewsWithText(retry, ViewUtils.getString(R.string.label_try_again), View.FIND_VIEWS_WITH_TEXT);
            return !retry.isEmpty() && retry.get(0).isShown();
        });
        // The real id is cached again before the retry, so the retried request succeeds.
        BaseApp.getInstance().cacheMyProfile("id", me);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        retry.get(0).performClick();
        Backend.idleUntil(recycler::isShown);
        // Still 15 and not 30: the retry replaced the list instead of adding the first page again.
        assertEquals(15, recycler.getAdapter().getItemCount());

        scrollToEnd(recycler);
        // The 16th bottle comes on the next page.
        Backend.idleUntil(() -> recycler.getAdapter().getItemCount() == 16);
    }

    /** The running main page (single task) takes the intent and comes back to the front. */
    @Test
    public void emptyListButtonOpensThePostFormOnTheRunningMainPage() {
        signIn("Clara");
        // The controller is kept so the test can drive this page's lifecycle later.
        ActivityController<MainActivityApp> main = Robolectric.buildActivity(MainActivityApp.class).setup();
        click(main.get(), R.id.tabBottle);
        click(main.get(), R.id.btnMyBottles);
        // Pausing and stopping the main page leaves the list page started next on top, as on a
        // device.
        main.pause().stop();
        Activity list = Robolectric.buildActivity(BottleListActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        DataLoadingLayout loading = list.findViewById(R.id.mDataLoadLayout);
        // Clara has no bottles, so the empty view with its button shows.
        Backend.idleUntil(() -> loading.getCustomView().getVisibility() == View.VISIBLE);
        click(list, R.id.btnRefresh);

        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(MainActivityApp.class.getName(), intent.getComponent().getClassName());
        // The post form is not shown until the main page gets the intent.
        assertFalse(shown(main.get(), R.id.lnlPost));
        // newIntent hands the intent to the existing main page, and restart and resume bring it
        // back to the front.
        main.newIntent(intent).restart().resume();
        shadowOf(getMainLooper()).idle();
        assertTrue(shown(main.get(), R.id.lnlPost));
    }
}
