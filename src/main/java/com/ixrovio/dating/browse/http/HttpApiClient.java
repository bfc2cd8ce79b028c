/*
 * Wraps the browse list endpoint: a GET to browse/list with the given map sent as query
 * parameters, through a Retrofit service that RestClient builds.
 */
package com.ixrovio.dating.browse.http;

import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.model.ProfileBean;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * The Browse plug-in's backend calls.
 */
public class HttpApiClient {

    interface Api {
        @GET("browse/list")
        Call<List<ProfileBean>> getBrowseList(@QueryMap Map<String, Object> params);
    }

    /** One page of the profiles that match the own filter and the given filter values. */
    public static Call<List<ProfileBean>> getBrowseList(Map<String, Object> params) {
        // Builds a new service for each call; the caller enqueues and may cancel the returned
        // call.
        return RestClient.create(Api.class).getBrowseList(params);
    }
}
