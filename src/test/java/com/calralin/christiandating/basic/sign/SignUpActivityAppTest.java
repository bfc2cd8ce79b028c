/*
 * Robolectric tests of sign-up: a four-step wizard in SignUpActivityApp followed by
 * SignPhotoActivityApp, which registers. assertStepRefuses presses Continue on an incomplete step
 * and checks the prompt shows while the step counter stays put. Region and photo results are
 * posted on the BusProvider bus instead of going through their picker screens, and the answers
 * live in the shared RegisterBean, which setUp clears. The activity field is the screen being
 * driven; the helpers all read from it, and the test switches it to the photo page partway
 * through.
 */
package com.calralin.christiandating.basic.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.calralin.christiandating.R;
import com.calralin.christiandating.basic.main.MainActivityApp;
import com.google.gson.JsonObject;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.RegionPickActivity;
import com.ixrovio.library.location.GlobalCityRepository;
import com.ixrovio.library.model.CountryBean;
import com.ixrovio.library.model.LocationBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.model.RegisterBean;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.OnRegionPickedEvent;
import com.ixrovio.library.rxbus.event.PhotoUploadSuccessEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import testsupport.Backend;

/**
 * The sign-up: each wizard step prompts for its missing item, a full pass registers on the
 * stand-in and opens the main page, a taken email shows the server's message.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpActivityAppTest {

    /**
     * The screen the helpers act on; switched from the wizard to the photo page once the wizard
     * hands over.
     */
    private FragmentActivity activity;

    @Before
    public void setUp() {
        Backend.get();
        // RegisterBean carries answers across the wizard and photo screen through one shared
        // instance, so clearing it stops a previous test's answers from filling in steps.
        RegisterBean.clear();
    }

    @Test
    public void wizardPromptsForEachMissingItemThenRegistersAndOpensMain() throws IOException {
        String email = "join" + System.nanoTime() + "@example.com";
        SignUpActivityApp wizard = Robolectric.buildActivity(SignUpActivityApp.class).setup().get();
        activity = wizard;
        idle();
        // tvTips counts steps as "n / 4".
        assertEquals("1 / 4", text(R.id.tvTips));

        assertStepRefuses("Please pick your gender");
        GridView genders = activity.findViewById(R.id.gvGender);
        // The second gender cell, which the stored profile later shows as gender "2".
        click(genders.getChildAt(1));
        continueStep();
        assertEquals("2 / 4", text(R.id.tvTips));

        ((EditText) activity.findViewById(R.id.etEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.etPassword)).setText("secret1");
        assertStepRefuses("Your location is required");
        // The region row starts RegionPickActivity; instead of running it, the test posts an
        // OnRegionPickedEvent with the first known country, which fills the row.
        click(activity.findViewById(R.id.tvRegion));
        assertEquals(RegionPickActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        CountryBean country = GlobalCityRepository.getInstance().getAllCountry().get(0);
        LocationBean picked = new LocationBean();
        picked.setCountryId(country.getId());
        picked.setCountryName(country.getName());
        BusProvider.getInstance().post(new OnRegionPickedEvent(picked));
        idle();
        assertEquals(country.getName(), text(R.id.tvRegion));
        continueStep();
        assertEquals("3 / 4", text(R.id.tvTips));

        assertStepRefuses("Religion is required");
        // Step three needs both religion and marital status; pick takes the first entry of each.
        pick(R.id.tvReligion);
        pick(R.id.tvMaritalStatus);
        continueStep();
        assertEquals("4 / 4", text(R.id.tvTips));

        pick(R.id.tvChurchAttendance);
        pick(R.id.tvChurchRaised);
        assertStepRefuses("Life motto is required");
        ((EditText) activity.findViewById(R.id.etLifeMotto)).setText("Faith, hope and love");
        continueStep();
        // Finishing step four opens the photo page rather than registering.
        Intent photoPage = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignPhotoActivityApp.class.getName(), photoPage.getComponent().getClassName());

        activity = Robolectric.buildActivity(SignPhotoActivityApp.class, photoPage).setup().get();
        click(activity.findViewById(R.id.btnSave));
        assertEquals("Nickname is required", text(R.id.tvPrompt));
        // A small file in the cache dir is announced through PhotoUploadSuccessEvent, which shows
        // the avatar; the server later stores mainPhoto under its files/ URL.
        File avatar = new File(activity.getCacheDir(), "avatar.jpg");
        try (FileOutputStream out = new FileOutputStream(avatar)) {
            out.write(new byte[]{1, 2, 3});
        }
        BusProvider.getInstance().post(new PhotoUploadSuccessEvent(6, avatar.getAbsolutePath(), null));
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivAvatar).getVisibility());
        ((EditText) activity.findViewById(R.id.etUsername)).setText("Ruth");
        click(activity.findViewById(R.id.btnSave));
        // Registration is asynchronous; the profile is set once it succeeds.
        Backend.idleUntil(() -> BaseApp.getInstance().getMyProfile() != null);

        ProfileBean me = BaseApp.getInstance().getMyProfile();
        assertEquals(email, ACache.get(BaseApp.getInstance()).getAsString("cache_key_username"));
        assertEquals("Ruth", me.getUserName());
        assertEquals("2", me.getGender());
        // The password is kept on the profile as its randomStr.
        assertEquals("secret1", me.getRandomStr());
        JsonObject stored = Backend.get().users.get(me.getId());
        assertEquals("Faith, hope and love", stored.get("religionIntroduce").getAsString());
        assertEquals(country.getId(), stored.get("country").getAsLong());
        assertTrue(stored.get("mainPhoto").getAsString().startsWith(Backend.get().baseUrl() + "files/"));
        assertEquals(MainActivityApp.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Opening main finishes both the photo page and the wizard.
        assertTrue(activity.isFinishing() && wizard.isFinishing());
    }

    /** The device's geocoder, for a position in New York. */
    @Implements(Geocoder.class)
    public static class NewYorkGeocoder {
        @Implementation
        protected static boolean isPresent() {
            // Reporting a geocoder present lets the app look up an address for the position.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Coordinates are ignored; the one address yields the region text "New York, New York,
            // United States", locality then admin area then country.
            Address address = new Address(Locale.ENGLISH);
            address.setCountryName("United States");
            address.setAdminArea("New York");
            address.setLocality("New York");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = NewYorkGeocoder.class)
    public void allowingLocationOnStepTwoFillsTheRegion() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.71);
        fix.setLongitude(-74.0);
        fix.setTime(System.currentTimeMillis());
        // The last known GPS fix is set before the activity exists, so it is there to read once
        // the permission is granted.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        activity = Robolectric.buildActivity(SignUpActivityApp.class).setup().get();
        click(((GridView) activity.findViewById(R.id.gvGender)).getChildAt(1));
        continueStep();
        // Until the location permission is granted, step two leaves the region empty.
        assertEquals("", text(R.id.tvRegion));

        // Robolectric delivers no permission answer itself, so the test grants what was asked and
        // calls onRequestPermissionsResult with two grants, matching the request.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Backend.idleUntil(() -> text(R.id.tvRegion).equals("New York, New York, United States"));
    }

    @Test
    public void takenEmailShowsServerMessage() {
        String email = "taken" + System.nanoTime() + "@example.com";
        // Registering the email first with another password makes it taken.
        Backend.register(email, "other1", new JsonObject());
        // The wizard is skipped by filling RegisterBean directly and opening the photo page
        // without an intent.
        RegisterBean bean = RegisterBean.getInstance();
        bean.setEmail(email);
        bean.setPassword("secret1");
        bean.gender = 1;
        bean.setAge(30);
        activity = Robolectric.buildActivity(SignPhotoActivityApp.class).setup().get();

        ((EditText) activity.findViewById(R.id.etUsername)).setText("Boaz");
        click(activity.findViewById(R.id.btnSave));
        Backend.idleUntil(() -> !text(R.id.tvPrompt).isEmpty());

        assertEquals("This email is already registered", text(R.id.tvPrompt));
        // A refused registration stores no profile.
        assertNull(BaseApp.getInstance().getMyProfile());
    }

    private void assertStepRefuses(String prompt) {
        // Read before pressing, so an unchanged counter after the press shows the step did not
        // advance.
        String tab = text(R.id.tvTips);
        continueStep();

        assertEquals(prompt, text(R.id.tvPrompt));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvPrompt).getVisibility());
        assertEquals(tab, text(R.id.tvTips));
    }

    private void continueStep() {
        click(activity.findViewById(R.id.btnContinue));
    }

    /** Picks the first option in the pick dialog that the view opens. */
    private void pick(int viewId) {
        click(activity.findViewById(viewId));
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DataPickDialog");
        ListView list = dialog.getDialog().findViewById(R.id.lvData);
        // Passes the adapter's item id for position 0 to the click listener.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        click(dialog.getDialog().findViewById(R.id.btnConfirm));
    }

    private void click(View view) {
        // Advancing the clock a second keeps the screens' guard against quick second clicks from
        // dropping this one.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertTrue(view.performClick());
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
