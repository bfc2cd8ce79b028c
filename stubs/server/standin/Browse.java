package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in backend, browse and likes: the browse list (the own profile's filter plus the filter
 * values the device sends, paged; nearest first "around me"), boosts counted per user, likes with
 * mutual matches, and a profile as its viewer sees it. Hidden (userStatus 1) and removed (3)
 * accounts are left out of lists and answered with 1003.
 */
class Browse {

    static final int ERROR_ACCOUNT_GONE = 1003;
    static final int PAGE_SIZE = 20;
    static final int FREE_BOOSTS = 3;
    /** The ids a user likes, kept in the user's record and never sent out. */
    static final String LIKES = "likedIds";

    static void install(StandInServer s) {
        s.route("browse/list", request -> list(s, request));
        s.route("user/boost", request -> {
            JsonObject me = request.me();
            int times = intOf(me, "boostTimes", 0) + 1;
            me.addProperty("boostTimes", times);
            if (times <= FREE_BOOSTS || isGold(me)) me.addProperty("boostedAt", System.nanoTime());
            JsonObject answer = new JsonObject();
            answer.addProperty("boostTimes", times);
            return answer;
        });
        s.route("user/like", request -> {
            JsonObject me = request.me();
            JsonObject other = visible(s, me, request.longParam("userId"));
            if (!likes(me).contains(other.get("id"))) likes(me).add(other.get("id"));
            JsonObject answer = new JsonObject();
            answer.addProperty("isMatched", likes(other).contains(me.get("id")) ? 1 : 0);
            return answer;
        });
        s.route("user/unlike", request -> {
            likes(request.me()).remove(new JsonPrimitive(request.longParam("userId")));
            return new JsonObject();
        });
    }

    /** A user as the viewer sees them: whether the viewer likes or blocked them. */
    static JsonObject seenBy(StandInServer s, JsonObject viewer, long userId) {
        JsonObject copy = visible(s, viewer, userId).deepCopy();
        copy.remove(LIKES);
        copy.addProperty("likedByMe", likes(viewer).contains(new JsonPrimitive(userId)) ? 1 : 0);
        copy.addProperty("blockedByMe", s.blocksOf(viewer).contains(userId) ? "1" : "0");
        return copy;
    }

    private static JsonObject visible(StandInServer s, JsonObject viewer, long userId) {
        JsonObject user = s.users.get(userId);
        if (user == null || (user != viewer && gone(user))) {
            throw new StandInServer.ApiError(ERROR_ACCOUNT_GONE, "This account has been removed");
        }
        return user;
    }

    private static boolean gone(JsonObject user) {
        int status = intOf(user, "userStatus", 0);
        return status == 1 || status == 3;
    }

    private static JsonArray likes(JsonObject user) {
        if (!user.has(LIKES)) user.add(LIKES, new JsonArray());
        return user.getAsJsonArray(LIKES);
    }

    private static boolean isGold(JsonObject user) {
        return intOf(user, "gold", 0) == 1;
    }

    /**
     * Gold members' extra filters (around me, religion, marital status, church, verified only)
     * count; for others they are left out. The own card leads the first page after a boost.
     */
    private static JsonArray list(StandInServer s, StandInServer.Request request) {
        JsonObject me = request.me();
        long myId = me.get("id").getAsLong();
        boolean gold = isGold(me);
        double[] origin = gold && intOf(request.param("locationType"), -1) == 3
                ? position(request.param("gpsLat"), request.param("gpsLon")) : null;
        double miles = doubleOf(request.param("distance"), Double.MAX_VALUE);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject user : s.users.values()) {
            long id = user.get("id").getAsLong();
            if (id == myId || gone(user) || s.blocksOf(me).contains(id) || s.blocksOf(user).contains(myId)) continue;
            double[] at = position(user.get("latitude"), user.get("longitude"));
            if (origin != null && (at == null || distance(origin, at) > miles)) continue;
            if (matches(me, user, origin == null) && (!gold || matchesGold(request, user))) found.add(user);
        }
        if (origin != null) {
            found.sort(Comparator.comparingDouble(user -> distance(origin, position(user.get("latitude"), user.get("longitude")))));
        } else {
            found.sort(Comparator.comparingLong((JsonObject user) -> longOf(user.get("boostedAt"), 0))
                    .thenComparingLong(user -> user.get("id").getAsLong()).reversed());
        }
        int page = Math.max(1, intOf(request.param("page"), 1));
        if (page == 1 && me.has("boostedAt")) found.add(0, me);
        JsonArray answer = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
            JsonObject copy = found.get(i).deepCopy();
            copy.remove(LIKES);
            answer.add(copy);
        }
        return answer;
    }

    /** The own profile's filter: genders (a sum of 1, 2, 4), age range and, unless around me, the region. */
    private static boolean matches(JsonObject me, JsonObject user, boolean byRegion) {
        int genders = intOf(me, "filterGender", 0);
        if (genders > 0 && (genders & intOf(user, "gender", 0)) == 0) return false;
        int age = intOf(user, "age", -1);
        if (age < intOf(me, "filterMinAge", 0) || age > intOf(me, "filterMaxAge", Integer.MAX_VALUE)) return false;
        if (!byRegion) return true;
        for (String level : new String[]{"Country", "State", "City"}) {
            long wanted = longOf(me.get("filter" + level), -1);
            if (wanted > 0 && wanted != longOf(user.get(level.toLowerCase()), -1)) return false;
        }
        return true;
    }

    private static boolean matchesGold(StandInServer.Request request, JsonObject user) {
        return picked(request, "religion", user, "religion")
                && picked(request, "maritalStatus", user, "maritalStatus")
                && picked(request, "churchBranch", user, "religionBranch")
                && picked(request, "churchAttendance", user, "religiousServiceCycle")
                && (intOf(request.param("verifiedMembers"), 0) <= 0 || intOf(user, "verification", 0) == 1);
    }

    /** A multi pick is a flag sum, option key k having the flag 1 << (k - 1); none picked passes all. */
    private static boolean picked(StandInServer.Request request, String param, JsonObject user, String field) {
        int flags = intOf(request.param(param), -1);
        int key = intOf(user, field, 0);
        return flags <= 0 || key > 0 && (flags & (1 << (key - 1))) != 0;
    }

    private static double[] position(Object lat, Object lon) {
        double latitude = doubleOf(text(lat), Double.NaN), longitude = doubleOf(text(lon), Double.NaN);
        return Double.isNaN(latitude) || Double.isNaN(longitude) ? null : new double[]{latitude, longitude};
    }

    /** Great-circle distance in miles. */
    private static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLon = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 3958.8 * Math.asin(Math.sqrt(h));
    }

    private static String text(Object value) {
        if (value instanceof JsonElement) return ((JsonElement) value).isJsonNull() ? null : ((JsonElement) value).getAsString();
        return (String) value;
    }

    private static int intOf(JsonObject object, String field, int fallback) {
        return intOf(text(object.get(field)), fallback);
    }

    private static int intOf(String value, int fallback) {
        return (int) longOf(value, fallback);
    }

    private static long longOf(Object value, long fallback) {
        try {
            return value == null || text(value) == null ? fallback : Long.parseLong(text(value));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static double doubleOf(String value, double fallback) {
        try {
            return value == null ? fallback : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
