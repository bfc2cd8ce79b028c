package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.Map;

/**
 * Stand-in backend, accounts: register (email, password and nickname required, an email only
 * once; a Base64 "photoData" becomes the main photo), login (email and password, answered with
 * a token) and the profiles (read one, update the own one's fields).
 */
class Accounts {

    static void install(StandInServer s) {
        s.route("user/register", request -> {
            for (String field : new String[]{"email", "password", "nickname"}) {
                String value = request.param(field);
                if (value == null || value.trim().isEmpty()) {
                    throw new StandInServer.ApiError(StandInServer.ERROR_BAD_REQUEST, "The " + field + " is required");
                }
            }
            String email = request.param("email");
            String password = request.param("password");
            if (findByEmail(s, email) != null) {
                throw new StandInServer.ApiError(StandInServer.ERROR_BAD_REQUEST, "This email is already registered");
            }
            long id = s.nextId();
            JsonObject user = request.body.deepCopy();
            user.remove("password");
            user.addProperty("id", id);
            user.add("userName", user.remove("nickname"));
            if (user.has("photoData")) {
                byte[] photo = Base64.getDecoder().decode(user.remove("photoData").getAsString());
                user.addProperty("mainPhoto", s.saveFile(photo, ".jpg"));
            }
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
