/*
 * Checks the Browse list on MainActivityApp against the server: which users the signed-in man's
 * filter shows, that a reused row drops an old motto, the boost flow with its free count and
 * payment route, the filter page's gold-only options and saved changes, and nearest-first ordering
 * for gold members. JUnit makes a new instance per test, so each test gets a new kit, and tearDown
 * closes it.
 */
package com.calralin.christiandating.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calralin.christiandating.R;
import com.calralin.christiandating.basic.main.MainActivityApp;
import com.calralin.christiandating.basic.profile.UserProfilesActivityApp;
import com.calralin.christiandating.browse.dialog.BoostResDialog;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.model.FilterBean;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.ProfilesUpdateEvent;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.AgeRangeSeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    private final BrowseKit kit = new BrowseKit();

    @After
    public void tearDown() {
        kit.close();
    }

    /**
     * Under the filter of women aged 20 to 40, Eve (25) and Mary (35) match, while Bob is a man
     * and Jo at 50 is too old, so callers pass 2.
     */
    private MainActivityApp browse(int expected) {
        kit.signIn();
        kit.add("Eve", "2", 25);
        kit.add("Mary", "2", 35);
        kit.add("Bob", "1", 30);
        kit.add("Jo", "2", 50);
        MainActivityApp main = kit.main();
        Backend.idleUntil(() -> BrowseKit.names(main).size() == expected);
        return main;
    }

    @Test
    public void listsWhomTheFilterMatchesAndOpensOne() {
        MainActivityApp main = browse(2);
        // The later-registered Mary is expected above Eve.
        assertEquals(Arrays.asList("Mary", "Eve"), BrowseKit.names(main));

        // Row 1 is Eve, from the order checked above.
        BrowseKit.click(BrowseKit.row(main, 1));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(UserProfilesActivityApp.class.getName(), next.getComponent().getClassName());
        // The profile page is told whom to show by the extra_username name.
        assertEquals("Eve", next.getStringExtra("extra_username"));
    }

    @Test
    public void aReusedRowShowsItsOwnMottoOrNone() {
        kit.signIn();
        // Only Eve gets a motto; Mary has none.
        kit.server.users.get(kit.add("Eve", "2", 25)).addProperty("religionIntroduce", "Faith, hope and love");
        kit.add("Mary", "2", 35);
        MainActivityApp main = kit.main();
        Backend.idleUntil(() -> BrowseKit.names(main).size() == 2);
        RecyclerView list = main.findViewById(R.id.mRecyclerView);
        RecyclerView.ViewHolder eveRow = list.getChildViewHolder(BrowseKit.row(main, 1));
        TextView motto = eveRow.itemView.findViewById(R.id.tvLifeMotto);
        assertEquals("Faith, hope and love", motto.getText().toString());

        // Mary has no motto, so the text must be emptied rather than left showing Eve's.
        list.getAdapter().onBindViewHolder(eveRow, 0); // scrolling hands Eve's row to Mary
        assertEquals("", motto.getText().toString());
    }

    @Test
    public void freeBoostsCountDownThenOfferPayment() {
        MainActivityApp main = browse(2);
        // The first two boosts are free and report the free boosts left (3 - 1 = 2, then 3 - 2 =
        // 1); the third shows the upgrade tip instead.
        for (int boost = 1; boost <= 3; boost++) {
            BrowseKit.click(main.findViewById(R.id.btnBoost));
            Dialog guide = ShadowDialog.getLatestDialog();
            // btnBoost opens a guide dialog, and its btnGo starts the boost; the result dialog
            // appears once the server has answered.
            BrowseKit.click(guide.findViewById(R.id.btnGo));
            Backend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BoostResDialog);
            Dialog result = ShadowDialog.getLatestDialog();
            String tips = ((TextView) result.findViewById(R.id.tvTips)).getText().toString();
            if (boost < 3) {
                assertEquals(ViewUtils.getString(R.string.tips_boost_free_times, 3 - boost), tips);
                BrowseKit.click(result.findViewById(R.id.btnDone));
                // After a free boost the list grows from 2 rows to 3.
                Backend.idleUntil(() -> BrowseKit.names(main).size() == 3);
            } else {
                assertEquals(ViewUtils.getString(R.string.tips_boost_upgrade), tips);
                BrowseKit.click(result.findViewById(R.id.btnDone));
                // Done closes the upgrade dialog before the payment route is checked.
                assertFalse(result.isShowing());
                BrowseKit.assertRouted(main, "PaymentActivity");
            }
        }
        // The own card leads the list after a boost; tapping it goes to the own profile tab.
        assertEquals("Adam", BrowseKit.names(main).get(0));
        BrowseKit.click(BrowseKit.row(main, 0));
        // The own profile tab is the selected one after the tap.
        assertTrue(main.findViewById(R.id.tabProfiles).isSelected());
    }

    @Test
    public void filterChangesTheListAndSendsNonGoldToPayment() {
        MainActivityApp main = browse(2);
        BaseApp.getInstance().cacheMyProfile("filterMinAge", null); // as sign-up leaves it
        FilterActivity filter = kit.start(FilterActivity.class, null);

        // Adam is not gold, so tapping religion routes to payment and no DataPickDialog is added.
        BrowseKit.click(filter.findViewById(R.id.tvReligion));
        BrowseKit.assertRouted(filter, "PaymentActivity");
        assertNull(filter.getSupportFragmentManager().findFragmentByTag("DataPickDialog"));
        Switch verified = filter.findViewById(R.id.mSwitch);
        verified.setChecked(true);
        // Checking the verified switch is undone at once and routes to payment again.
        assertFalse(verified.isChecked());
        BrowseKit.assertRouted(filter, "PaymentActivity");

        GridView genders = filter.findViewById(R.id.gvGender);
        // The first gender cell is built and clicked; the filter gender later saved is "3".
        BrowseKit.click(genders.getAdapter().getView(0, null, genders));
        ((AgeRangeSeekBar) filter.findViewById(R.id.mRangeSeekBar)).setMinStartValue(30).setMaxStartValue(55).apply();
        // The menu comes from a PopupMenu and is passed through onCreateOptionsMenu and
        // onPrepareOptionsMenu by hand, so that action_update has its action view to click.
        Menu menu = new PopupMenu(filter, verified).getMenu();
        filter.onCreateOptionsMenu(menu);
        filter.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.action_update).getActionView().performClick();

        // The page finishes once the new filter has been saved.
        Backend.idleUntil(filter::isFinishing);
        assertEquals("3", BaseApp.getInstance().getMyProfile().getFilterGender());
        // With gender "3" and ages 30 to 55, Jo (50), Bob (30) and Mary (35) match and Eve (25)
        // drops out, so men are listed as well as women.
        Backend.idleUntil(() -> BrowseKit.names(main).equals(Arrays.asList("Jo", "Bob", "Mary")));
    }

    @Test
    public void aroundMeListsNearestFirstForGold() {
        kit.signIn();
        // Gold is set on both the server record and the cached profile.
        kit.server.setGold(kit.me.getId(), 1);
        BaseApp.getInstance().cacheMyProfile("gold", "1");
        long[] ids = {kit.add("Ann", "2", 25), kit.add("Bea", "2", 25), kit.add("Cat", "2", 25), kit.add("Dee", "2", 25)};
        // Degrees of latitude north of 40, about 111 km each: Bea is nearest at about 1.1 km, then
        // Ann at 5.6 km, Cat at 22 km, and Dee at about 556 km falls outside distance index 2.
        double[] north = {0.05, 0.01, 0.2, 5};
        for (int i = 0; i < ids.length; i++) {
            kit.server.users.get(ids[i]).addProperty("latitude", "" + (40 + north[i]));
            kit.server.users.get(ids[i]).addProperty("longitude", "-75");
        }
        MainActivityApp main = kit.main();
        Backend.idleUntil(() -> BrowseKit.names(main).size() == 4);

        FilterBean filter = FilterBean.getInstance();
        filter.setLocationType(3);
        filter.setGpsLat("40");
        filter.setGpsLon("-75");
        filter.setDistanceIndex(2);
        // The event makes the main page load the list again using the FilterBean values just set.
        BusProvider.getInstance().post(new ProfilesUpdateEvent());
        Backend.idleUntil(() -> BrowseKit.names(main).equals(Arrays.asList("Bea", "Ann", "Cat")));
    }
}
