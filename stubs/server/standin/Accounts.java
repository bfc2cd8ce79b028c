package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Stand-in backend, accounts: register, login (email and password, answered with a token) and
 * the profiles (read one, update the own one's fields).
 */
class Accounts {

    static void install(StandInServer s) {
        s.route("user/register", request -> {
            String email = request.param("email");
            String password = request.param("password");
            if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
                throw new StandInServer.ApiError(StandInServer.ERROR_BAD_REQUEST, "Email and password are required");
            }
            if (findByEmail(s, email) != null) {
                throw new StandInServer.ApiError(StandInServer.ERROR_BAD_REQUEST, "This email is already registered");
            }
            long id = s.nextId();
            JsonObject user = request.body.deepCopy();
            user.remove("password");
            user.addProperty("id", id);
            if (user.has("nickname")) user.add("userName", user.remove("nickname"));
            user.addProperty("gold", 0);
            s.users.put(id, user);
            s.passwords.put(id, password);
            return loginAnswer(s, user);
        });
        s.route("user/login", request -> {
            JsonObject user = findByEmail(s, request.param("email"));
            if (user == null || !s.passwords.get(user.get("id").getAsLong()).equals(request.param("password"))) {
                throw new StandInServer.ApiError(StandInServer.ERROR_BAD_REQUEST, "Incorrect email or password");
            }
            return loginAnswer(s, user);
        });
        s.route("user/profile", request -> Browse.seenBy(s, request.me(), request.longParam("userId")));
        s.route("user/update", request -> {
            JsonObject me = request.me();
            for (Map.Entry<String, JsonElement> field : request.body.entrySet()) {
                if (!field.getKey().equals("id") && !field.getKey().equals("gold")) me.add(field.getKey(), field.getValue());
            }
            return new JsonObject();
        });
    }

    static JsonObject findByEmail(StandInServer s, String email) {
        for (JsonObject user : s.users.values()) {
            if (user.has("email") && user.get("email").getAsString().equalsIgnoreCase(email)) return user;
        }
        return null;
    }

    private static JsonObject loginAnswer(StandInServer s, JsonObject user) {
        JsonObject answer = new JsonObject();
        answer.add("user", user);
        answer.addProperty("token", s.newToken(user.get("id").getAsLong()));
        answer.addProperty("domainID", "localhost");
        answer.addProperty("imDomain", "localhost");
        answer.addProperty("configDefaultGold", 0);
        answer.addProperty("configDefaultAndroidGold", 0);
        return answer;
    }
}
