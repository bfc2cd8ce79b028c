package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Stand-in backend, pictures: a photo uploaded as the main photo (type 1) or into the album
 * (type 3), answered with the new picture.
 */
class Pictures {

    static void install(StandInServer s) {
        s.route("user/picture/upload", request -> {
            JsonObject me = request.me();
            JsonObject picture = new JsonObject();
            picture.addProperty("id", s.nextId());
            picture.addProperty("picture", s.saveFile(request.raw, ".jpg"));
            if (request.longParam("type") == 1) {
                me.add("mainPhoto", picture.get("picture"));
            } else {
                if (!me.has("pictures")) me.add("pictures", new JsonArray());
                me.getAsJsonArray("pictures").add(picture);
            }
            JsonArray pictures = new JsonArray();
            pictures.add(picture);
            JsonObject answer = new JsonObject();
            answer.add("pictures", pictures);
            return answer;
        });
    }
}
