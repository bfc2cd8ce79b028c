/*
 * Builds the registration request from the RegisterBean singleton filled during sign-up. It turns
 * the bean into JSON and, when an avatar path is set, replaces that path with the file's bytes
 * encoded as Base64. The file is read on the calling thread before the Call is returned, and the
 * caller must still enqueue or execute that Call.
 */
package com.ixrovio.dating.basic.http;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.model.LoginResBean;
import com.ixrovio.library.model.RegisterBean;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The basic plug-in's server calls.
 */
public class HttpApiClient {

    interface Api {
        @POST("user/register")
        Call<LoginResBean> register(@Body JsonObject params);
    }

    /**
     * Creates the account from the sign-up's RegisterBean; a chosen avatar (a local file) goes
     * along as "photoData" (Base64 JPEG) for the server to keep as the main photo.
     */
    public static Call<LoginResBean> register() {
        RegisterBean bean = RegisterBean.getInstance();
        // Every field Gson serialises from the bean becomes a request parameter.
        JsonObject params = new Gson().toJsonTree(bean).getAsJsonObject();
        // Replaces the serialised gender with its string form.
        params.addProperty("gender", String.valueOf(bean.gender));
        if (!TextUtils.isEmpty(bean.getMainPhoto())) {
            // The local file path is removed before reading the file, so the server never receives
            // it, whether or not the read succeeds.
            params.remove("mainPhoto");
            try (InputStream in = new FileInputStream(bean.getMainPhoto())) {
                ByteArrayOutputStream photo = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Copies the file in 8 KB chunks until read returns -1 at end of file.
                for (int n; (n = in.read(buffer)) > 0; ) photo.write(buffer, 0, n);
                // NO_WRAP leaves out line breaks, so the whole photo fits in one JSON string
                // value.
                params.addProperty("photoData", Base64.encodeToString(photo.toByteArray(), Base64.NO_WRAP));
            } catch (IOException e) {
                // The account is made without a photo.
            }
        }
        return RestClient.create(Api.class).register(params);
    }
}
