/*
 * Builds the Retrofit call for the boost endpoint through RestClient. The returned Call has not
 * run yet, so the caller must enqueue or execute it to send the request.
 */
package com.calralin.christiandating.http;

import com.calralin.christiandating.module.BoostResBean;
import com.ixrovio.library.http.RestClient;

import retrofit2.Call;
import retrofit2.http.POST;

/**
 * The app's own backend calls.
 */
public class AppApiClient {

    interface Api {
        @POST("user/boost")
        Call<BoostResBean> boost();
    }

    /** Puts the own profile at the top of the browse lists; answers how often one has boosted. */
    public static Call<BoostResBean> boost() {
        // RestClient.create makes a new Api implementation on every call; nothing is cached in
        // this class.
        return RestClient.create(Api.class).boost();
    }
}
