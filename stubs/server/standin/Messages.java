package standin;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in backend, messages: the permission to send one more message (gold members without
 * limit, others FREE_MSG_PER_DAY a day plus, on request, one free message a day; a refusal
 * carries ERROR_MSG_LIMIT, which the chat checks) and the upload of voice recordings and photos,
 * answered with the URL they are served at. The messages themselves go over XMPP.
 */
class Messages {

    static final int ERROR_MSG_LIMIT = 2001;
    static final int FREE_MSG_PER_DAY = 3;

    static void install(StandInServer s) {
        Map<String, Integer> sentToday = new HashMap<>();
        Set<String> freeUsed = new HashSet<>();
        s.route("message/permission", request -> {
            JsonObject me = request.me();
            if (!s.users.containsKey(request.longParam("toUserId"))) {
                throw new StandInServer.ApiError(Browse.ERROR_ACCOUNT_GONE, "This account has been removed");
            }
            if (me.get("gold").getAsInt() > 0) return new JsonObject();
            String day = me.get("id").getAsLong() + "/" + LocalDate.now();
            synchronized (sentToday) {
                int sent = sentToday.getOrDefault(day, 0);
                if (sent < FREE_MSG_PER_DAY || "true".equals(request.param("free")) && freeUsed.add(day)) {
                    sentToday.put(day, sent + 1);
                    return new JsonObject();
                }
            }
            throw new StandInServer.ApiError(ERROR_MSG_LIMIT, "Upgrade to send more messages today");
        });
        s.route("message/upload", request -> {
            request.me();
            String ext = request.param("ext");
            if (!".amr".equals(ext) && !".jpg".equals(ext)) {
                throw new StandInServer.ApiError(StandInServer.ERROR_BAD_REQUEST, "Only .amr and .jpg files");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("url", s.saveFile(request.raw, ext));
            return answer;
        });
    }
}
