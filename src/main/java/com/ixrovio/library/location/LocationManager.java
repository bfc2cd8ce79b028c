/*
 * A shared singleton runs one location request at a time. with stores the activity, listener and
 * address flag. get then checks permission and providers, and either uses a last fix under ten
 * minutes old or asks every enabled provider for a new fix with a twenty-second timeout. The first
 * fix goes to onFix, which hands the coordinates to the listener and, when an address was asked
 * for, geocodes on a background thread and posts the result back. finish clears the request so a
 * stray later result finds no listener, and stopUpdates cancels pending provider updates and the
 * timeout.
 */
package com.ixrovio.library.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.ixrovio.library.model.CityBean;
import com.ixrovio.library.model.CountryBean;
import com.ixrovio.library.model.LocationBean;
import com.ixrovio.library.model.StateBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds where the device is with Android's location service (a recent last fix, else one new fix)
 * and, when asked, its country, state and city through the Geocoder, matched by name against
 * {@link GlobalCityRepository}. Reports to an {@link OnAddressGotListener} on the main thread.
 */
public class LocationManager {

    /**
     * This is 600000 ms: a last known fix younger than this is used at once, while older ones
     * serve only as the timeout fallback.
     */
    private static final long MAX_LAST_FIX_AGE_MS = 10 * 60 * 1000L;
    /**
     * This is 20000 ms to wait for a fresh fix before falling back or failing.
     */
    private static final long FIX_TIMEOUT_MS = 20 * 1000L;

    private static final LocationManager INSTANCE = new LocationManager();

    /**
     * The handler posts the timeout and the geocoder outcome onto the main thread, where every
     * listener call arrives.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * These fields hold the current request. finish sets activity and listener to null, and after
     * that get returns without doing anything until with is called again.
     */
    private Activity activity;
    private OnAddressGotListener listener;
    private boolean needAddress;

    /**
     * These fields hold a running update request. stopUpdates clears updateListener and timeout,
     * so whichever of a fix or the timeout comes first wins and the other is cancelled.
     */
    private android.location.LocationManager systemManager;
    private LocationListener updateListener;
    private Runnable timeout;

    public static LocationManager getInstance() {
        return INSTANCE;
    }

    /**
     * Sets up the next {@link #get()}, dropping a request still under way.
     *
     * @param needAddress also look up the address ({@code onAddressGot}) after {@code onLocationGot}
     */
    public LocationManager with(Activity activity, OnAddressGotListener listener, boolean needAddress) {
        // Cancelling pending updates and the timeout first stops an older request from calling
        // onFix into the new listener.
        stopUpdates();
        this.activity = activity;
        this.listener = listener;
        this.needAddress = needAddress;
        return this;
    }

    /**
     * Starts locating. Without location permission it asks for it: allowed, it locates for the
     * same listener; refused, it reports a failure. With every provider off it reports
     * {@code onGPSClosed}.
     */
    public LocationManager get() {
        // The listener is kept locally because finish clears the field while the callbacks below
        // still need to report to it.
        final OnAddressGotListener l = listener;
        if (activity == null || l == null) {
            return this;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The activity and flag are copied before finish clears the fields, so the permission
            // callback can rebuild the request from them and run get again.
            final Activity asking = activity;
            final boolean wantsAddress = needAddress;
            finish();
            XXPermissions.with(asking).permission(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION).request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean all) {
                    with(asking, l, wantsAddress).get();
                }

                @Override
                public void onDenied(List<String> permissions, boolean never) {
                    // Only when neither was allowed: either one (precise or approximate) locates.
                    if (permissions.size() == 2) l.onFailed();
                }
            });
            return this;
        }
        // Only GPS and network count here, and each must be enabled. With both off, the request
        // ends through onGPSClosed without onStart.
        systemManager = (android.location.LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        final List<String> providers = new ArrayList<>();
        for (String provider : new String[]{android.location.LocationManager.GPS_PROVIDER,
                android.location.LocationManager.NETWORK_PROVIDER}) {
            if (systemManager != null && systemManager.isProviderEnabled(provider)) providers.add(provider);
        }
        if (providers.isEmpty()) {
            finish().onGPSClosed();
            return this;
        }
        // onStart is sent before any fix, cached or fresh, so it comes ahead of onLocationGot or
        // onFailed on this path.
        l.onStart();
        try {
            Location last = null;
            // This loop takes the newest last known fix across all providers, not only the enabled
            // ones, by comparing fix times.
            for (String provider : systemManager.getAllProviders()) {
                Location fix = systemManager.getLastKnownLocation(provider);
                if (fix != null && (last == null || fix.getTime() > last.getTime())) last = fix;
            }
            // For example, a fix taken 9 minutes ago (540000 ms) is used at once, while one 11
            // minutes old (660000 ms) only becomes the fallback.
            if (last != null && System.currentTimeMillis() - last.getTime() < MAX_LAST_FIX_AGE_MS) {
                onFix(last);
                return this;
            }
            final Location fallback = last;
            // The first update from any provider stops every update and the timeout, then reports
            // the fix.
            updateListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    stopUpdates();
                    onFix(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            for (String provider : providers) {
                // A minTime and minDistance of 0 ask for the earliest fix, and the callbacks run
                // on the main looper.
                systemManager.requestLocationUpdates(provider, 0, 0, updateListener, Looper.getMainLooper());
            }
            // After 20 s with no update, a stale last fix is reported just like a fresh one; with
            // no last fix at all, the request fails.
            timeout = new Runnable() {
                @Override
                public void run() {
                    stopUpdates();
                    if (fallback != null) {
                        onFix(fallback);
                    } else {
                        finish().onFailed();
                    }
                }
            };
            mainHandler.postDelayed(timeout, FIX_TIMEOUT_MS);
        } catch (SecurityException e) {
            stopUpdates();
            finish().onFailed();
        }
        return this;
    }

    /**
     * The coordinates are stored as text with String.valueOf, so 51.5 becomes "51.5"; the region
     * ids stay -1 until resolveAddress fills them.
     */
    private void onFix(Location location) {
        final OnAddressGotListener l = listener;
        final LocationBean bean = new LocationBean();
        bean.setLatitude(String.valueOf(location.getLatitude()));
        bean.setLongitude(String.valueOf(location.getLongitude()));
        // Without an address lookup the request ends here, and the listener gets only
        // onLocationGot.
        if (!needAddress) {
            finish().onLocationGot(bean);
            return;
        }
        // This same bean object later reaches onAddressGot after the background thread fills its
        // region fields, so anyone holding the first reference sees those fields change.
        l.onLocationGot(bean);
        // The application context and plain coordinates are copied so the thread does not hold the
        // activity. finish runs before the thread starts, so a new request may begin while
        // geocoding goes on.
        final Context context = activity.getApplicationContext();
        final double latitude = location.getLatitude();
        final double longitude = location.getLongitude();
        finish();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean found = resolveAddress(context, latitude, longitude, bean);
                // Geocoder calls can block, hence the separate thread; the outcome is posted back
                // so onAddressGot or onFailed runs on the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (found) {
                            l.onAddressGot(bean);
                        } else {
                            l.onFailed();
                        }
                    }
                });
            }
        }, "geocoder").start();
    }

    /** Fills in the ids and names of the address's country, state and city; false if no country matches. */
    private static boolean resolveAddress(Context context, double latitude, double longitude, LocationBean bean) {
        // Without a Geocoder backend on the device, no address can be found.
        if (!Geocoder.isPresent()) return false;
        List<Address> addresses;
        try {
            // Locale.ENGLISH asks for English names to compare with the repository's names. Only
            // one result is requested; an IOException or an out-of-range coordinate counts as not
            // found.
            addresses = new Geocoder(context, Locale.ENGLISH).getFromLocation(latitude, longitude, 1);
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
        if (addresses == null || addresses.isEmpty()) return false;
        Address address = addresses.get(0);
        GlobalCityRepository repository = GlobalCityRepository.getInstance();

        CountryBean country = null;
        for (CountryBean candidate : repository.getAllCountry()) {
            // Names compare ignoring case, and the loop does not stop at a match, so when two
            // candidates match the last one wins. A null country name matches nothing.
            if (candidate.getName().equalsIgnoreCase(address.getCountryName())) country = candidate;
        }
        if (country == null) return false;
        bean.setCountryId(country.getId());
        bean.setCountryName(country.getName());

        StateBean state = null;
        for (StateBean candidate : repository.getStatesByCountry(country.getId())) {
            if (candidate.getName().equalsIgnoreCase(address.getAdminArea())) state = candidate;
        }
        // A country with no matching state still counts as success: state and city keep -1 and
        // empty names.
        if (state == null) return true;
        bean.setStateId(state.getId());
        bean.setStateName(state.getName());

        // An unmatched city leaves cityId at -1, and the result is still true.
        for (CityBean candidate : repository.getCitiesByState(state.getId())) {
            if (candidate.getName().equalsIgnoreCase(address.getLocality())) {
                bean.setCityId(candidate.getId());
                bean.setCityName(candidate.getName());
            }
        }
        return true;
    }

    /** Forgets the request (the caller's activity and listener) and hands back its listener. */
    private OnAddressGotListener finish() {
        // finish returns the listener for chaining, as in finish().onFailed(); after it runs, get
        // without with does nothing.
        OnAddressGotListener l = listener;
        listener = null;
        activity = null;
        return l;
    }

    /**
     * stopUpdates can run any number of times, since each part checks for null first;
     * systemManager is kept for the next get.
     */
    private void stopUpdates() {
        if (timeout != null) {
            mainHandler.removeCallbacks(timeout);
            timeout = null;
        }
        if (updateListener != null && systemManager != null) {
            systemManager.removeUpdates(updateListener);
        }
        updateListener = null;
    }
}
