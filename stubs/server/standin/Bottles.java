package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Stand-in backend, drift bottles: post, pick another user's bottle at random (never one's own,
 * never one already replied to), reply, list one's own bottles page by page with their replies,
 * and delete (owner only).
 */
class Bottles {

    static void install(StandInServer s) {
        List<JsonObject> bottles = new ArrayList<>();
        Random random = new Random();
        s.route("bottle/post", request -> {
            long myId = id(request.me());
            String content = request.param("content");
            if (content == null || content.trim().isEmpty()) {
                throw new StandInServer.ApiError(StandInServer.ERROR_BAD_REQUEST, "Please write something first");
            }
            JsonObject bottle = new JsonObject();
            bottle.addProperty("id", s.nextId());
            bottle.addProperty("userId", myId);
            bottle.addProperty("content", content.trim());
            bottle.addProperty("createTime", System.currentTimeMillis());
            bottle.add("comments", new JsonArray());
            synchronized (bottles) {
                bottles.add(bottle);
            }
            return new JsonObject();
        });
        s.route("bottle/pick", request -> {
            long myId = id(request.me());
            List<JsonObject> open = new ArrayList<>();
            synchronized (bottles) {
                for (JsonObject bottle : bottles) {
                    if (bottle.get("userId").getAsLong() != myId && !repliedBy(bottle, myId)) open.add(bottle);
                }
            }
            if (open.isEmpty()) throw new StandInServer.ApiError(1004, "No bottle is drifting by now, try later");
            JsonObject picked = open.get(random.nextInt(open.size())).deepCopy();
            picked.remove("comments");
            return picked;
        });
        s.route("bottle/reply", request -> {
            long myId = id(request.me());
            String comment = request.param("comment");
            if (comment == null || comment.trim().isEmpty()) {
                throw new StandInServer.ApiError(StandInServer.ERROR_BAD_REQUEST, "Please write something first");
            }
            synchronized (bottles) {
                JsonObject bottle = find(bottles, request.longParam("bottleId"));
                if (bottle.get("userId").getAsLong() == myId || repliedBy(bottle, myId)) {
                    throw new StandInServer.ApiError(StandInServer.ERROR_BAD_REQUEST, "You cannot reply to this bottle");
                }
                JsonObject reply = new JsonObject();
                reply.addProperty("userId", myId);
                reply.addProperty("comment", comment.trim());
                bottle.getAsJsonArray("comments").add(reply);
            }
            return new JsonObject();
        });
        s.route("bottle/list", request -> {
            long myId = id(request.me());
            if (request.longParam("userId") != myId) {
                throw new StandInServer.ApiError(StandInServer.ERROR_BAD_REQUEST, "Only your own bottles can be listed");
            }
            long pageNum = request.longParam("pageNum");
            long pageSize = request.longParam("pageSize");
            JsonArray page = new JsonArray();
            synchronized (bottles) {
                List<JsonObject> mine = new ArrayList<>();
                for (int i = bottles.size() - 1; i >= 0; i--) {
                    if (bottles.get(i).get("userId").getAsLong() == myId) mine.add(bottles.get(i));
                }
                for (long i = Math.max(0, (pageNum - 1) * pageSize); i < mine.size() && i < pageNum * pageSize; i++) {
                    JsonObject bottle = mine.get((int) i).deepCopy();
                    for (JsonElement reply : bottle.getAsJsonArray("comments")) {
                        JsonObject comment = reply.getAsJsonObject();
                        comment.add("user", s.users.get(comment.get("userId").getAsLong()));
                    }
                    page.add(bottle);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("confessions", page);
            return answer;
        });
        s.route("bottle/delete", request -> {
            long myId = id(request.me());
            synchronized (bottles) {
                JsonObject bottle = find(bottles, request.longParam("id"));
                if (bottle.get("userId").getAsLong() != myId) {
                    throw new StandInServer.ApiError(StandInServer.ERROR_BAD_REQUEST, "Only the owner can delete this bottle");
                }
                bottles.remove(bottle);
            }
            return new JsonObject();
        });
    }

    private static long id(JsonObject user) {
        return user.get("id").getAsLong();
    }

    private static boolean repliedBy(JsonObject bottle, long userId) {
        for (JsonElement reply : bottle.getAsJsonArray("comments")) {
            if (reply.getAsJsonObject().get("userId").getAsLong() == userId) return true;
        }
        return false;
    }

    private static JsonObject find(List<JsonObject> bottles, long id) {
        for (JsonObject bottle : bottles) {
            if (bottle.get("id").getAsLong() == id) return bottle;
        }
        throw new StandInServer.ApiError(1003, "This bottle is gone");
    }
}
