/*
 * Robolectric tests of another user's profile page, opened from the Browse list that BrowseKit
 * seeds with two users, Eve and Mary. Each test runs browse, opens a profile through its row's
 * tap, waits until the fetched profile has filled in, then drives like, rate, block or retry flows
 * and checks the page and the server. BrowseKit holds the signed-in user, the server and the
 * activities it started, and kit.close in tearDown releases them. Row 1 is Eve and row 0 is Mary,
 * as the match title and the list left after blocking show.
 */
package com.calralin.christiandating.basic.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calralin.christiandating.R;
import com.calralin.christiandating.basic.main.MainActivityApp;
import com.calralin.christiandating.browse.BrowseKit;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.utils.ViewUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
public class UserProfilesTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own kit.
     */
    private final BrowseKit kit = new BrowseKit();
    private long eve;
    private long mary;
    private MainActivityApp main;

    @After
    public void tearDown() {
        kit.close();
    }

    private void browse() {
        kit.signIn();
        eve = kit.add("Eve", "2", 25);
        mary = kit.add("Mary", "2", 35);
        main = kit.main();
        // Rows 0 and 1 exist only once Browse lists both seeded users.
        Backend.idleUntil(() -> BrowseKit.names(main).size() == 2);
    }

    /** Opens the profile on the Browse row as the row's tap does. */
    private UserProfilesActivityApp open(int row) {
        BrowseKit.click(BrowseKit.row(main, row));
        // The row's tap only fires an intent; start turns it into a running page the test can
        // drive.
        return kit.start(UserProfilesActivityApp.class, shadowOf(main).getNextStartedActivity());
    }

    private static TextView textView(Activity page, int id) {
        return page.findViewById(id);
    }

    /** The fetched profile is shown (its "looking for" line is not in the extras). */
    private static boolean loaded(Activity page) {
        return textView(page, R.id.tvLookingFor).getText().length() > 0;
    }

    @Test
    public void likingWhoLikedYouMatchesAndDislikingAsksFirst() throws Exception {
        browse();
        String token = kit.me.getToken();
        // Acts as Eve by swapping in a token the server issues for her, likes the signed-in user,
        // then restores the token, so Eve already likes this user before her page opens.
        kit.me.setToken(kit.server.newToken(eve));
        RestClient.likeProfile(kit.me.getId()).execute();
        kit.me.setToken(token);

        UserProfilesActivityApp page = open(1);
        Backend.idleUntil(() -> loaded(page));
        BrowseKit.click(page.findViewById(R.id.btnLike));
        // A like returned to someone who liked you brings up SwipeMatchDialog after the server
        // answers, so the test polls for it.
        Backend.idleUntil(() -> page.getSupportFragmentManager().findFragmentByTag("SwipeMatchDialog") != null);
        DialogFragment match = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("SwipeMatchDialog");
        assertEquals(ViewUtils.getString(R.string.tips_matched, "Eve"), ((TextView) match.getDialog().findViewById(R.id.tvMatchTitle)).getText().toString());
        BrowseKit.click(match.getDialog().findViewById(R.id.btnSendMessage));
        // Send message routes to the chat screen, and the like button now reads as liked.
        BrowseKit.assertRouted(page, "ChatActivity");
        assertEquals(ViewUtils.getString(R.string.label_liked), textView(page, R.id.btnLike).getText().toString());

        // Tapping liked again unlikes only after the alert's positive button confirms it.
        BrowseKit.click(page.findViewById(R.id.btnLike));
        BrowseKit.click(ShadowDialog.getLatestDialog().findViewById(R.id.btnAlertPositive));
        Backend.idleUntil(() -> textView(page, R.id.btnLike).getText().toString().equals(ViewUtils.getString(R.string.label_like)));
        // The server, asked directly, no longer has Eve liked by this user.
        assertEquals(0, RestClient.getProfilesDetails(eve).execute().body().getLikedByMe());
    }

    @Test
    public void firstLikeAsksForARatingWhoseRateButtonOpensTheStorePage() {
        // Put before browse, so the flag is already cached when the first like checks it and shows
        // RateUsDialog.
        ACache.get(BaseApp.getInstance()).put("cache_key_rate", "1"); // the server's flag, as the start page caches it
        browse();
        UserProfilesActivityApp page = open(1);
        Backend.idleUntil(() -> loaded(page));

        BrowseKit.click(page.findViewById(R.id.btnLike));
        View rate = page.getSupportFragmentManager().findFragmentByTag("RateUsDialog").getView();
        assertEquals(ViewUtils.getString(R.string.label_rate_us_like_title), ((TextView) rate.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(ViewUtils.getString(R.string.label_rate_us_like_desc), ((TextView) rate.findViewById(R.id.tvDescription)).getText().toString());
        BrowseKit.click(rate.findViewById(R.id.btnRate));
        // The rate button starts an ACTION_VIEW intent whose data is the store page built from
        // this app's package name.
        Intent store = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(ViewUtils.getString(R.string.url_google_play_app, page.getPackageName()), store.getDataString());
    }

    @Test
    public void blockingFromTheReportPanelClosesAndLeavesBrowse() {
        browse();
        UserProfilesActivityApp page = open(1);
        Backend.idleUntil(() -> loaded(page));

        BrowseKit.click(page.findViewById(R.id.btnMore));
        DialogFragment panel = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("ReportMoreDialog");
        // Block asks for confirmation; after confirming, the page finishes and Eve drops out of
        // Browse, leaving only Mary.
        BrowseKit.click(panel.getDialog().findViewById(R.id.btnBlock));
        BrowseKit.click(ShadowDialog.getLatestDialog().findViewById(R.id.btnAlertPositive));
        Backend.idleUntil(page::isFinishing);
        assertEquals(Arrays.asList("Mary"), BrowseKit.names(main));
    }

    @Test
    public void removedAccountAndRetryAfterANetworkError() {
        browse();
        // With userStatus 3 on Eve's record the page shows the account-removed title and hides its
        // more button.
        kit.server.users.get(eve).addProperty("userStatus", 3);
        UserProfilesActivityApp removed = open(1);
        Backend.idleUntil(() -> textView(removed, R.id.tvTitle).getText().toString().equals(ViewUtils.getString(R.string.title_account_removed)));
        assertEquals(View.GONE, removed.findViewById(R.id.btnMore).getVisibility());

        // An age that is not a number makes Mary's fetch fail, which shows the load layout's
        // try-again button; the age is restored to 35 before the retry so the reload succeeds and
        // the button hides.
        kit.server.users.get(mary).addProperty("age", "unreadable");
        UserProfilesActivityApp page = open(0);
        // Found before it is shown, since the search goes by label and not by visibility.
        Button retry = findButton(page.findViewById(R.id.mDataLoadLayout), ViewUtils.getString(R.string.label_try_again));
        Backend.idleUntil(retry::isShown);
        kit.server.users.get(mary).addProperty("age", 35);
        BrowseKit.click(retry);
        Backend.idleUntil(() -> loaded(page));
        assertFalse(retry.isShown());
    }

    private static Button findButton(View view, String label) {
        // Depth-first search returning the first Button whose text equals the label, or null; a
        // view that is not a ViewGroup fails the loop condition at once, so leaves are not
        // descended into.
        if (view instanceof Button && ((Button) view).getText().toString().equals(label)) return (Button) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = findButton(((ViewGroup) view).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }
}
