/*
 * Wraps the message endpoints, through a Retrofit service that RestClient builds. One asks the
 * server whether the own user may send one more message to a user. The other uploads a file as a
 * raw body and gets an answer with a "url" field.
 */
package com.ixrovio.dating.message.http;

import com.google.gson.JsonObject;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.model.BaseBean;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The message plug-in's backend calls: may the own user send one more message, and the upload of
 * voice recordings and photos (answered with {url}).
 */
public class HttpApiClient {

    interface Api {
        /**
         * Sends toUserId and free in the JSON body.
         */
        @POST("message/permission")
        Call<BaseBean> messagePermission(@Body Map<String, Object> params);

        @POST("message/upload")
        Call<JsonObject> uploadFile(@Query("ext") String ext, @Body RequestBody file);
    }

    /** free asks for the day's one free message after the daily limit was reached. */
    public static Call<BaseBean> messagePermission(long toUserId, boolean free) {
        Map<String, Object> params = new HashMap<>();
        params.put("toUserId", toUserId);
        params.put("free", free);
        return RestClient.create(Api.class).messagePermission(params);
    }

    public static Call<JsonObject> uploadFile(File file) {
        String name = file.getName();
        // The extension includes the dot: for chat_123.jpg the server receives ".jpg".
        return RestClient.create(Api.class).uploadFile(name.substring(name.lastIndexOf('.')),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
    }
}
