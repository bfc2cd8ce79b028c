package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Stand-in backend, safety and settings: blocks, reports, and the app config (its first entry
 * switches the rate-us prompt on).
 */
class Safety {

    static void install(StandInServer s) {
        s.route("user/block", request -> {
            s.blocksOf(request.me()).add(request.longParam("userId"));
            return new JsonObject();
        });
        s.route("user/unblock", request -> {
            s.blocksOf(request.me()).remove(request.longParam("userId"));
            return new JsonObject();
        });
        s.route("user/report", request -> {
            JsonObject report = request.body.deepCopy();
            report.add("reporter", request.me().get("id"));
            s.reports.add(report);
            return new JsonObject();
        });
        s.route("app/config", request -> {
            JsonObject rate = new JsonObject();
            rate.addProperty("configValue", "1");
            JsonArray data = new JsonArray();
            data.add(rate);
            JsonObject answer = new JsonObject();
            answer.add("data", data);
            return answer;
        });
    }
}
