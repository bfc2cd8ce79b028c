/*
 * Runs AppUtils against a live StandInServer under Robolectric, with a fresh account signed in by
 * setUp for each test. The tests cover the report and block dialogs, token renewal, the
 * rate-prompt rules and profile text. Dialogs are found by tag in the activity's fragment manager
 * and clicked by view id, with the main looper idled around each click. HTTP answers come back on
 * other threads, so Backend.idleUntil polls until the expected effect shows. The server's blocks
 * and reports are read directly to check what the app sent.
 */
package com.ixrovio.library.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.calralin.christiandating.R;
import com.google.gson.JsonObject;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.greendao.service.ProfileBeanDBService;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.listener.OnReportUserListener;
import com.ixrovio.library.model.BaseBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.BlockChangedEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import standin.StandInServer;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    private StandInServer server;
    private ProfileBean me;
    private FragmentActivity activity;

    @Before
    public void setUp() {
        // Backend.get starts the server on first use and zeroes the click throttle, so it must run
        // before any click in the test.
        server = Backend.get();
        JsonObject fields = new JsonObject();
        fields.addProperty("country", 214);
        fields.addProperty("state", 1044);
        // A nanoTime email keeps each account new, since the server's accounts are not cleared
        // between tests that share it; signIn also caches this profile as the device's own, whose
        // token later requests carry.
        me = Backend.signIn("me" + System.nanoTime() + "@example.com", "pw", fields);
        // setup() takes the activity through create, start, resume and visible, so its fragment
        // manager can show dialogs.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Records every BlockChangedEvent posted on the bus while registered, in arrival order.
     */
    public static class BlockEvents {
        final List<BlockChangedEvent> events = new ArrayList<>();

        @Subscribe
        public void onBlockChanged(BlockChangedEvent event) {
            events.add(event);
        }
    }

    /**
     * Records each callback as a short word, so the order of calls can be checked in one string
     * compare.
     */
    private static class Listener implements OnReportUserListener {
        final List<String> calls = new ArrayList<>();

        public void beginBlockUser() {
            calls.add("begin");
        }

        public void blockUserSuccessful() {
            calls.add("ok");
        }

        public void blockUserFailed() {
            calls.add("failed");
        }
    }

    /**
     * The first idle lets a just-committed DialogFragment attach and create its dialog; the second
     * runs the work the click posted; a tag with no showing fragment ends in a
     * NullPointerException.
     */
    private void clickDialogButton(String tag, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void blockFromReportPanelThenUnblock() {
        long other = Backend.register("other" + System.nanoTime() + "@example.com", "pw", new JsonObject());
        // A local row for the other user, marked not blocked, gives the test a blockedByMe value
        // to watch go to 1 and back to 0.
        ProfileBean kept = new ProfileBean();
        kept.setBlockedByMe("0");
        ProfileBeanDBService.insertOrUpdate(withId(kept, other));
        BlockEvents events = new BlockEvents();
        // Registered before any action so the block event is at index 0; unregistered in finally
        // so a failed assertion leaves no subscriber on the shared bus.
        BusProvider.getInstance().register(events);
        Listener listener = new Listener();
        try {
            AppUtils.showReportPanel(activity.getSupportFragmentManager(), other, activity, listener);
            clickDialogButton("ReportMoreDialog", R.id.btnBlock);
            // The confirmation is taken as the latest shown Dialog rather than by fragment tag.
            ShadowDialog.getLatestDialog().findViewById(R.id.btnAlertPositive).performClick();
            Backend.idleUntil(() -> listener.calls.contains("ok"));

            // server.blocks maps a blocker's id to the ids it has blocked.
            assertTrue(server.blocks.get(me.getId()).contains(other));
            assertEquals("1", ProfileBeanDBService.getProfilesById(other).getBlockedByMe());
            assertTrue(events.events.get(0).isBlocked());

            AppUtils.doUnblockUser(activity, other, listener);
            // Waits for the second bus event, the one the asserts below read, rather than for the
            // listener.
            Backend.idleUntil(() -> events.events.size() == 2);

            assertFalse(server.blocks.get(me.getId()).contains(other));
            assertEquals("0", ProfileBeanDBService.getProfilesById(other).getBlockedByMe());
            assertFalse(events.events.get(1).isBlocked());
            assertEquals(other, events.events.get(1).getUserID());
            // Each action is expected to report begin then ok, never failed.
            assertEquals("[begin, ok, begin, ok]", listener.calls.toString());
        } finally {
            BusProvider.getInstance().unregister(events);
        }
    }

    private static ProfileBean withId(ProfileBean bean, long id) {
        bean.update("id", "" + id);
        return bean;
    }

    @Test
    public void reportSendsReasonAndNeedsOne() {
        long other = Backend.register("rep" + System.nanoTime() + "@example.com", "pw", new JsonObject());
        AppUtils.doReportUser(activity.getSupportFragmentManager(), other);
        clickDialogButton("ReportDialog", R.id.btnReport);
        // Zero holds only while no earlier test on this server has stored a report; an empty
        // reason must send nothing.
        assertEquals(0, server.reports.size());

        // The same dialog is still showing, since the empty submit did not close it.
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ReportDialog")).getDialog();
        ((EditText) dialog.findViewById(R.id.etReason)).setText("Spam");
        dialog.findViewById(R.id.btnReport).performClick();
        Backend.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("ReportDialog") == null);

        // The last report is read, so reports stored by earlier tests do not disturb the checks.
        JsonObject report = server.reports.get(server.reports.size() - 1);
        assertEquals(other, report.get("userId").getAsLong());
        assertEquals("Spam", report.get("reason").getAsString());
        assertEquals(me.getId(), report.get("reporter").getAsLong());
    }

    @Test
    public void expiredTokenSignsInAgainAndReplaysOrReportsAFailedSignIn() {
        server.expireTokens();
        String oldToken = BaseApp.getInstance().getMyProfile().getToken();
        // One-element arrays let the anonymous callbacks hand a result to the lambda that
        // idleUntil polls.
        final ProfileBean[] got = new ProfileBean[1];
        RestClient.getProfilesDetails(me.getId()).enqueue(new OKHttpCallBack<ProfileBean>() {
            @Override
            public void onSuccess(Call<ProfileBean> call, ProfileBean body) {
                got[0] = body;
            }

            @Override
            public void onError(BaseBean bean) {
                throw new AssertionError(bean.getErrorMsg());
            }
        });
        Backend.idleUntil(() -> got[0] != null);

        assertEquals(me.getId(), got[0].getId());
        assertFalse(oldToken.equals(BaseApp.getInstance().getMyProfile().getToken()));

        // the password was changed elsewhere: the sign-in fails, and the caller hears of it
        server.expireTokens();
        // signIn put the password under randomStr, so a wrong value there makes the automatic
        // sign-in fail.
        BaseApp.getInstance().cacheMyProfile("randomStr", "changed");
        final BaseBean[] failed = new BaseBean[1];
        RestClient.getProfilesDetails(me.getId()).enqueue(new OKHttpCallBack<ProfileBean>() {
            @Override
            public void onSuccess(Call<ProfileBean> call, ProfileBean body) {
                throw new AssertionError("replayed without a sign-in");
            }

            @Override
            public void onError(BaseBean bean) {
                failed[0] = bean;
            }
        });
        Backend.idleUntil(() -> failed[0] != null);
        assertEquals("Incorrect email or password", failed[0].getErrorMsg());
    }

    @Test
    public void rateRulesFollowFlagDayQuotaAndVersion() {
        ACache cache = ACache.get(BaseApp.getInstance());
        // The rate flag comes from the server's system config, which has not been fetched yet.
        assertFalse("no server flag yet", AppUtils.canShowRate("k", 2));

        AppUtils.getSystemConfig();
        // getSystemConfig stores the flag under cache_key_rate when its answer arrives; the key's
        // appearance is the sign that it is done.
        Backend.idleUntil(() -> cache.getAsString("cache_key_rate") != null);
        assertTrue(AppUtils.canShowRate("k", 2));
        assertTrue("a new day resets the quota", AppUtils.canShowRateInDay("k", 2));
        // The entry has the form millis_count: yesterday with 5 shows, over the quota of 2;
        // because the day differs the count restarts, so two calls today pass and the third is
        // refused.
        cache.put("k", (System.currentTimeMillis() - 86_400_000L) + "_5");
        assertTrue(AppUtils.canShowRateInDay("k", 2));
        assertTrue(AppUtils.canShowRateInDay("k", 2));
        assertFalse("third today", AppUtils.canShowRateInDay("k", 2));

        // Answering yes is expected to open a rated window kept under cache_key_for_toast_rate,
        // during which the prompt stays hidden.
        AppUtils.getRateUsListener(null).onYesClick();
        // A stored version that is expected to differ from the running app's makes isShowRateUs
        // true once, even inside the rated window.
        cache.put("cache_key_for_version", "VC_1");
        assertTrue("a new version shows it again", AppUtils.isShowRateUs());
        assertFalse("then the rated window holds", AppUtils.isShowRateUs());
        // Removing the key has the same effect as its lifetime running out, since ACache then
        // reads it as absent.
        cache.remove("cache_key_for_toast_rate");
        assertTrue("until it ends", AppUtils.isShowRateUs());
    }

    @Test
    public void profileTextsUseRegionsGenderAndBirthday() {
        ProfileBean other = new ProfileBean();
        other.update("country", "214");
        other.update("state", "1044");
        other.update("city", "5114");
        other.update("gender", "2");
        // The test expects only the city while the state matches the one given to this device's
        // account in setUp, and city plus state once it differs.
        assertEquals("Houston, Texas, United States", AppUtils.makeRegion(other));
        assertEquals("Houston", AppUtils.makeSimpleRegion(other));
        other.update("state", "1005");
        assertEquals("Houston, California", AppUtils.makeSimpleRegion(other));

        // The age field is used while no birthday is set; a birthday then takes precedence.
        other.update("age", "30");
        assertEquals("30", AppUtils.makeAge(other));
        assertEquals("F | Houston, California", AppUtils.makeBasicInfo(other));
        // 3660 days is ten 365-day years plus 10 days, more than the 2 or 3 leap days in any ten
        // years, so the age is 10 whatever today's date is.
        String tenYearsAgo = DateUtils.timeStamp2Date("" + (System.currentTimeMillis() - 3_660L * 86_400_000L), "yyyy-MM-dd");
        other.update("birthday", tenYearsAgo);
        assertEquals("10", AppUtils.makeAge(other));
        // A userStatus of 3 is expected to blank the basic info line.
        other.update("userStatus", "3");
        assertEquals("", AppUtils.makeBasicInfo(other));
    }
}
