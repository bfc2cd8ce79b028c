package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Stand-in backend, pictures: a photo uploaded as the main photo (type 1) or into the album
 * (type 3), answered with the new picture; an album picture deleted; a photo sent for
 * verification, which then waits for review (status 0) as the profile's identityVerification.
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
        s.route("user/picture/delete", request -> {
            long id = request.longParam("pictureId");
            JsonArray pictures = request.me().getAsJsonArray("pictures");
            for (int i = 0; pictures != null && i < pictures.size(); i++) {
                if (pictures.get(i).getAsJsonObject().get("id").getAsLong() == id) {
                    pictures.remove(i);
                    return new JsonObject();
                }
            }
            throw new StandInServer.ApiError(StandInServer.ERROR_BAD_REQUEST, "No such picture");
        });
        s.route("user/verify/upload", request -> {
            if (request.raw.length == 0) {
                throw new StandInServer.ApiError(StandInServer.ERROR_BAD_REQUEST, "A photo is required");
            }
            JsonObject verification = new JsonObject();
            verification.addProperty("type", request.longParam("type"));
            verification.addProperty("status", 0);
            verification.addProperty("picture", s.saveFile(request.raw, ".jpg"));
            request.me().add("identityVerification", verification);
            return verification;
        });
    }
}
