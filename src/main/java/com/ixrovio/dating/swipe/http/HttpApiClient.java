/*
 * Builds the Retrofit interface through RestClient on each call and returns Calls that have not
 * been run.
 */
package com.ixrovio.dating.swipe.http;

import com.ixrovio.dating.swipe.model.SwipeResBean;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.model.BaseBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The backend's swipe calls: the deck page after an index, and passing on a user.
 */
public class HttpApiClient {

    interface Api {
        @GET("swipe/list")
        Call<SwipeResBean> getMatched(@Query("index") String pageIndex);

        @POST("swipe/pass")
        Call<BaseBean> dislikeProfile(@Query("userId") long userId);
    }

    /**
     * A fresh proxy per request; no instance is cached.
     */
    private static Api api() {
        return RestClient.create(Api.class);
    }

    public static Call<SwipeResBean> getMatched(String pageIndex) {
        return api().getMatched(pageIndex);
    }

    public static Call<BaseBean> dislikeProfile(long userId) {
        return api().dislikeProfile(userId);
    }
}
