/*
 * Wraps one POST in a Retrofit interface built by RestClient; the caller enqueues the returned
 * Call.
 */
package com.ixrovio.dating.payment.http;

import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.model.ProfileBean;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The payment plug-in's backend call: confirming a store purchase by its receipt.
 */
public class HttpApiClient {

    interface Api {
        @POST("payment/confirm")
        Call<ProfileBean> confirmPurchase(@Body Map<String, Object> params);
    }

    /** Answers the own profile with its new gold value once the backend accepted the receipt. */
    public static Call<ProfileBean> confirmPurchase(String sku, String receipt) {
        // Sent as the request body with the keys sku and receipt.
        Map<String, Object> params = new HashMap<>();
        params.put("sku", sku);
        params.put("receipt", receipt);
        // A new Api proxy is made on each call, and the Call is not run here.
        return RestClient.create(Api.class).confirmPurchase(params);
    }
}
