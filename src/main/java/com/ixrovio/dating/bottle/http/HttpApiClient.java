/*
 * Wraps the backend's bottle endpoints. Each static method gets the service from RestClient.create
 * on every call and returns an unsent Call for the caller to enqueue. List and delete pass their
 * values as query parameters, while post and reply send a map as the request body.
 */
package com.ixrovio.dating.bottle.http;

import com.ixrovio.dating.bottle.model.BottleBean;
import com.ixrovio.dating.bottle.model.BottleGetResBean;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.model.BaseBean;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The backend's bottle calls: post, pick another user's bottle, reply, list and delete my bottles.
 */
public class HttpApiClient {

    interface Api {
        /**
         * pageNum and pageSize page through the bottles of userId, and the reply holds them in its
         * confessions field.
         */
        @GET("bottle/list")
        Call<BottleGetResBean> getBottleList(@Query("userId") long userId, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);

        @POST("bottle/delete")
        Call<BaseBean> deleteBottle(@Query("id") long id);

        @POST("bottle/post")
        Call<BaseBean> postBottle(@Body Map<String, Object> params);

        @GET("bottle/pick")
        Call<BottleBean> pickBottle();

        @POST("bottle/reply")
        Call<BaseBean> replyBottle(@Body Map<String, Object> params);
    }

    private static Api api() {
        return RestClient.create(Api.class);
    }

    public static Call<BottleGetResBean> getBottleList(long userId, int pageNum, int pageSize) {
        return api().getBottleList(userId, pageNum, pageSize);
    }

    public static Call<BaseBean> deleteBottle(long id) {
        return api().deleteBottle(id);
    }

    /**
     * The body holds only the text, under content.
     */
    public static Call<BaseBean> postBottle(String content) {
        Map<String, Object> params = new HashMap<>();
        params.put("content", content);
        return api().postBottle(params);
    }

    public static Call<BottleBean> pickBottle() {
        return api().pickBottle();
    }

    /**
     * The body carries the bottle's id under bottleId and the reply text under comment.
     */
    public static Call<BaseBean> replyBottle(long bottleId, String comment) {
        Map<String, Object> params = new HashMap<>();
        params.put("bottleId", bottleId);
        params.put("comment", comment);
        return api().replyBottle(params);
    }
}
