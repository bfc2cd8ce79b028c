package com.ixrovio.library.http;

import android.os.Handler;
import android.os.Looper;

import com.ixrovio.library.R;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.model.AppConfigResBean;
import com.ixrovio.library.model.BaseBean;
import com.ixrovio.library.model.LoginResBean;
import com.ixrovio.library.model.MatchResBean;
import com.ixrovio.library.model.PicturesBean;
import com.ixrovio.library.model.ProfileBean;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The backend's calls. One Retrofit serves the library and the plug-ins; it sends the own
 * profile's token and calls back on the main thread. The base URL is the system property
 * "server.base.url", else the string resource server_base_url.
 */
public class RestClient {

    private static Retrofit retrofit;

    interface Api {
        @POST("user/login")
        Call<LoginResBean> login(@Body Map<String, Object> params);

        @GET("user/profile")
        Call<ProfileBean> getProfilesDetails(@Query("userId") long userId);

        @POST("user/update")
        Call<BaseBean> updateProfiles(@Body Map<String, Object> params);

        @POST("user/block")
        Call<BaseBean> blockUser(@Query("userId") long userId);

        @POST("user/unblock")
        Call<BaseBean> unblock(@Query("userId") long userId);

        @POST("user/report")
        Call<BaseBean> reportUser(@Body Map<String, Object> params);

        @GET("app/config")
        Call<AppConfigResBean> getAppConfig();

        @POST("user/picture/upload")
        Call<PicturesBean> uploadPicture(@Query("type") int type, @Body RequestBody photo);

        @POST("user/picture/delete")
        Call<BaseBean> deletePicture(@Query("pictureId") long pictureId);

        @POST("user/like")
        Call<MatchResBean> likeProfile(@Query("userId") long userId);

        @POST("user/unlike")
        Call<BaseBean> deleteLikedProfile(@Query("userId") long userId);
    }

    public static synchronized <S> S create(Class<S> service) {
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        ProfileBean me = BaseApp.getInstance().getMyProfile();
                        String token = me == null || me.getToken() == null ? "" : me.getToken();
                        return chain.proceed(chain.request().newBuilder().header("token", token).build());
                    })
                    .build();
            Handler main = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("server.base.url", BaseApp.getInstance().getString(R.string.server_base_url)))
                    .client(client)
                    .callbackExecutor(main::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit.create(service);
    }

    private static Api api() {
        return create(Api.class);
    }

    public static Call<LoginResBean> login(Map<String, Object> params) {
        return api().login(params);
    }

    public static Call<ProfileBean> getProfilesDetails(long userId) {
        return api().getProfilesDetails(userId);
    }

    public static Call<BaseBean> updateProfiles(Map<String, Object> params) {
        return api().updateProfiles(params);
    }

    public static Call<BaseBean> blockUser(long userId) {
        return api().blockUser(userId);
    }

    public static Call<BaseBean> unblock(long userId) {
        return api().unblock(userId);
    }

    public static Call<BaseBean> reportUser(Map<String, Object> params) {
        return api().reportUser(params);
    }

    public static Call<AppConfigResBean> getAppConfig() {
        return api().getAppConfig();
    }

    /** Uploads a JPEG as the main photo (type 1) or into the album (type 3). */
    public static Call<PicturesBean> uploadPicture(int type, File photo) {
        return api().uploadPicture(type, RequestBody.create(MediaType.parse("image/jpeg"), photo));
    }

    public static Call<BaseBean> deletePicture(long pictureId) {
        return api().deletePicture(pictureId);
    }

    /** Likes a user; isMatched is 1 when that user likes one too. */
    public static Call<MatchResBean> likeProfile(long userId) {
        return api().likeProfile(userId);
    }

    public static Call<BaseBean> deleteLikedProfile(long userId) {
        return api().deleteLikedProfile(userId);
    }
}
