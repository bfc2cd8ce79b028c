/*
 * Opens the region picker with a Canada, Ontario, Toronto location built from repository IDs,
 * changes each level through the screen, saves from the toolbar and checks the OnRegionPickedEvent
 * caught on the RxBus. clickView opens the country, state or city list, and clickRow scrolls that
 * list until the named row is bound and taps it.
 */
package com.ixrovio.library.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.ixrovio.library.R;
import com.ixrovio.library.location.GlobalCityRepository;
import com.ixrovio.library.model.BaseRegionBean;
import com.ixrovio.library.model.LocationBean;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.OnRegionPickedEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

/**
 * The region picker: the user picks a country, a state and a city from the list and saves.
 */
@RunWith(RobolectricTestRunner.class)
public class RegionPickActivityTest {

    /** Catches what the picker posts. */
    public static class Receiver {
        /**
         * Null until the picker posts on save.
         */
        public OnRegionPickedEvent event;

        @Subscribe
        public void onRegionPicked(OnRegionPickedEvent event) {
            this.event = event;
        }
    }

    @Test
    public void pickingCountryStateAndCityThenSavePostsThem() {
        GlobalCityRepository repository = GlobalCityRepository.getInstance();
        LocationBean start = new LocationBean();
        // IDs are looked up by name in the repository, so the starting location is one the picker
        // can resolve.
        start.setCountryId(idOf(repository.getAllCountry(), "Canada"));
        start.setCountryName("Canada");
        long ontario = idOf(repository.getStatesByCountry(start.getCountryId()), "Ontario");
        start.setStateId(ontario);
        start.setStateName("Ontario");
        start.setCityId(idOf(repository.getCitiesByState(ontario), "Toronto"));
        start.setCityName("Toronto");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegionPickActivity.class)
                .putExtra("extra_location_bean", start);
        RegionPickActivity activity = Robolectric.buildActivity(RegionPickActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        Receiver receiver = new Receiver();
        // Registered after setup, so only events posted from here on are caught; it is
        // unregistered in finally so a failing assertion does not leave it on the shared bus.
        BusProvider.getInstance().register(receiver);
        try {
            assertEquals("Canada", ((TextView) activity.findViewById(R.id.tvCountry)).getText().toString());

            // Levels are changed top-down, country, then state, then city, each by opening its
            // list and tapping a row.
            clickView(activity, R.id.rlCountry);
            clickRow(activity, "United States");
            clickView(activity, R.id.rlState);
            clickRow(activity, "Texas");
            clickView(activity, R.id.rlCity);
            clickRow(activity, "Houston");
            // Saving runs through the toolbar's action_save item, after which the event is
            // expected and the screen must be finishing.
            assertTrue(activity.mToolbar.getMenu().performIdentifierAction(R.id.action_save, 0));
            shadowOf(getMainLooper()).idle();

            assertNotNull(receiver.event);
            LocationBean picked = receiver.event.locationBean;
            // Both IDs and names are checked: the IDs must map back to the picked names, and the
            // names travel in the bean too.
            assertEquals("United States", repository.getCountryById(picked.getCountryId()).getName());
            assertEquals("Texas", repository.getStatesById(picked.getStateId()).getName());
            assertEquals("Houston", repository.getCityById(picked.getCityId()).getName());
            assertEquals("United States, Texas, Houston",
                    picked.getCountryName() + ", " + picked.getStateName() + ", " + picked.getCityName());
            assertTrue(activity.isFinishing());
        } finally {
            BusProvider.getInstance().unregister(receiver);
        }
    }

    private static long idOf(List<? extends BaseRegionBean> regions, String name) {
        for (BaseRegionBean region : regions) {
            // The first region with an exact, case-sensitive name match wins; no match fails the
            // test with that name.
            if (region.getName().equals(name)) return region.getId();
        }
        throw new AssertionError("no region " + name);
    }

    private static void clickView(RegionPickActivity activity, int id) {
        // the screen drops a click within half a second of the one before
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        View view = activity.findViewById(id);
        // The view must be visible and take the click; the idle then runs what the click posted.
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(view.performClick());
        shadowOf(getMainLooper()).idle();
    }

    /** Scrolls the list row by row until the row with that name is on screen, then taps it. */
    private static void clickRow(RegionPickActivity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        assertEquals(View.VISIBLE, list.getVisibility());
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            // The list has no real screen, so after each scroll it is measured and laid out at a
            // fixed 480 by 800 for the row at that position to be bound.
            list.scrollToPosition(position);
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            View row = list.getLayoutManager().findViewByPosition(position);
            // Rows are TextViews; a row not bound at this position is null and the loop moves on.
            if (row != null && name.equals(((TextView) row).getText().toString())) {
                assertTrue(row.performClick());
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        // Every position was tried without finding the name.
        throw new AssertionError("no row " + name);
    }
}
