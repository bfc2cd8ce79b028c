package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in backend, swipe deck: the users the own filter matches whom one has neither liked
 * (Browse's like store) nor passed, nor blocked either way, in id order, paged after an index (the
 * last id handed out); passing on a user; the daily swipe limit (likes and passes) for non-gold
 * users, answered with 3001; and the notice counts.
 */
class Swipe {

    static final int ERROR_LIMITED = 3001;
    static final int DAILY_SWIPES = 50;
    static final int PAGE_SIZE = 10;
    /** The ids a user passed on, and the day and count of their swipes, kept in the user's record. */
    static final String PASSES = "passedIds", DAY = "swipeDay", COUNT = "swipeCount";

    static void install(StandInServer s) {
        s.route("swipe/list", request -> deck(s, request));
        s.route("swipe/pass", request -> {
            JsonObject me = request.me();
            count(me);
            JsonPrimitive id = new JsonPrimitive(request.longParam("userId"));
            if (!passes(me).contains(id)) passes(me).add(id);
            return new JsonObject();
        });
        s.route("user/notice", request -> {
            JsonObject me = request.me();
            int likesMe = 0, matches = 0;
            for (JsonObject user : s.users.values()) {
                if (user == me || !Browse.likes(user).contains(me.get("id"))) continue;
                if (Browse.likes(me).contains(user.get("id"))) matches++;
                else likesMe++;
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("matchLikeNewCount", likesMe);
            answer.addProperty("matchNewCount", matches);
            return answer;
        });
    }

    /** Counts a like or a pass of today; refused once a non-gold user has made DAILY_SWIPES. */
    static void count(JsonObject me) {
        String today = LocalDate.now().toString();
        int done = me.has(DAY) && today.equals(me.get(DAY).getAsString()) ? Browse.intOf(me, COUNT, 0) : 0;
        if (done >= DAILY_SWIPES && !Browse.isGold(me)) {
            throw new StandInServer.ApiError(ERROR_LIMITED, "You have used today's swipes. Subscribe for more.");
        }
        me.addProperty(DAY, today);
        me.addProperty(COUNT, done + 1);
    }

    private static JsonArray passes(JsonObject user) {
        if (!user.has(PASSES)) user.add(PASSES, new JsonArray());
        return user.getAsJsonArray(PASSES);
    }

    private static JsonObject deck(StandInServer s, StandInServer.Request request) {
        JsonObject me = request.me();
        long myId = me.get("id").getAsLong();
        String index = request.param("index");
        long after = index == null || index.isEmpty() ? 0 : Long.parseLong(index);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject user : s.users.values()) {
            long id = user.get("id").getAsLong();
            if (id <= after || id == myId || Browse.gone(user) || s.blocksOf(me).contains(id) || s.blocksOf(user).contains(myId)
                    || Browse.likes(me).contains(user.get("id")) || passes(me).contains(user.get("id"))
                    || !Browse.matches(me, user, true)) continue;
            found.add(user);
        }
        found.sort(Comparator.comparingLong(user -> user.get("id").getAsLong()));
        JsonArray users = new JsonArray();
        for (JsonObject user : found.subList(0, Math.min(PAGE_SIZE, found.size()))) {
            JsonObject copy = user.deepCopy();
            for (String field : new String[]{Browse.LIKES, PASSES, DAY, COUNT}) copy.remove(field);
            users.add(copy);
            after = user.get("id").getAsLong();
        }
        JsonObject answer = new JsonObject();
        answer.add("users", users);
        answer.addProperty("index", after == 0 ? "" : String.valueOf(after));
        return answer;
    }
}
