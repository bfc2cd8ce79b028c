/*
 * One cached instance holds the signed-in user's browse filter. getInstance returns it while the
 * user id is unchanged, and otherwise loads that user's saved JSON, or defaults, into a new
 * instance. Setters change only memory; cache writes the whole object as JSON to a per-user
 * ACache.
 */
package com.ixrovio.library.model;

import com.google.gson.Gson;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;

/**
 * The browse filter's parts kept on the device, one per signed-in user: distance option, the
 * gold-only picks (each a flag sum of selector options, -1 none), verified members only, the
 * location type (1 anywhere, 2 region, 3 around me) and the GPS position for "around me".
 */
public class FilterBean {

    private static final String CACHE_KEY = "cache_key_filter";

    /**
     * The instance belongs to one user at a time, and getInstance replaces it when the profile id
     * changes.
     */
    private static FilterBean instance;

    /**
     * ownerId is transient, so Gson leaves it out of the saved JSON; getInstance sets it after
     * loading.
     */
    private transient long ownerId;
    /**
     * A value of -1 means no distance option is chosen.
     */
    private int distanceIndex = -1;
    private int religion = -1;
    private int maritalStatus = -1;
    private int churchBranch = -1;
    private int churchAttendance = -1;
    /**
     * verifiedMembers is 0 until set. locationType starts at 1, anywhere, and gpsLat and gpsLon
     * stay empty until a position is stored.
     */
    private int verifiedMembers;
    private int locationType = 1;
    private String gpsLat = "";
    private String gpsLon = "";

    /** The signed-in user's filter, read from the device on first use. */
    public static synchronized FilterBean getInstance() {
        long myId = BaseApp.getInstance().getMyProfile().getId();
        // Reloading when the id changes keeps one account's filter from showing under another
        // after a sign-in switch.
        if (instance == null || instance.ownerId != myId) {
            String json = cache(myId).getAsString(CACHE_KEY);
            // With no saved JSON all fields take their defaults. Saved JSON missing a field also
            // keeps that field's default, because Gson builds the object through the no-argument
            // constructor.
            instance = json == null ? new FilterBean() : new Gson().fromJson(json, FilterBean.class);
            instance.ownerId = myId;
        }
        return instance;
    }

    private static ACache cache(long userId) {
        // Each user gets a separate store named by the id, for example filter_cache_42 for user
        // 42.
        return ACache.get(BaseApp.getInstance(), "filter_cache_" + userId);
    }

    public void cache() {
        // cache must be called after the setters for changes to outlive the instance; it writes
        // under ownerId, not under whoever is signed in now.
        cache(ownerId).put(CACHE_KEY, new Gson().toJson(this));
    }

    public int getDistanceIndex() {
        return distanceIndex;
    }

    public void setDistanceIndex(int distanceIndex) {
        this.distanceIndex = distanceIndex;
    }

    public int getReligion() {
        return religion;
    }

    public void setReligion(int religion) {
        this.religion = religion;
    }

    public int getMaritalStatus() {
        return maritalStatus;
    }

    public void setMaritalStatus(int maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public int getChurchBranch() {
        return churchBranch;
    }

    public void setChurchBranch(int churchBranch) {
        this.churchBranch = churchBranch;
    }

    public int getChurchAttendance() {
        return churchAttendance;
    }

    public void setChurchAttendance(int churchAttendance) {
        this.churchAttendance = churchAttendance;
    }

    public int getVerifiedMembers() {
        return verifiedMembers;
    }

    public void setVerifiedMembers(int verifiedMembers) {
        this.verifiedMembers = verifiedMembers;
    }

    public int getLocationType() {
        return locationType;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public String getGpsLat() {
        return gpsLat;
    }

    public void setGpsLat(String gpsLat) {
        this.gpsLat = gpsLat;
    }

    public String getGpsLon() {
        return gpsLon;
    }

    public void setGpsLon(String gpsLon) {
        this.gpsLon = gpsLon;
    }
}
