/*
 * Stores itself in a static field in onCreate so getInstance works anywhere after startup. It
 * starts Fresco with buffer memory and the Java transcoder with native code turned off, then
 * restores the own profile from JSON in SharedPreferences. Profile changes go through
 * cacheMyProfile, which updates the copy in memory and writes it back, so memory and disk stay in
 * step.
 */
package com.ixrovio.library.app;

import android.app.Application;
import android.content.SharedPreferences;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.google.gson.Gson;
import com.ixrovio.library.model.ProfileBean;

/**
 * The library's Application: starts Fresco (Java-only pipeline) and keeps the own profile,
 * persisted across restarts.
 */
public class BaseApp extends Application {

    /**
     * Null until onCreate runs.
     */
    private static BaseApp instance;

    private ProfileBean myProfile;

    public static BaseApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so code run during the rest of onCreate can already call getInstance.
        instance = this;
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build();
        Fresco.initialize(this, config, null, false);
        String json = prefs().getString("my_profile", null);
        // No stored JSON means no one is signed in, and getMyProfile returns null.
        myProfile = json == null ? null : new Gson().fromJson(json, ProfileBean.class);
    }

    public ProfileBean getMyProfile() {
        return myProfile;
    }

    public void cacheMyProfile(ProfileBean profileBean) {
        myProfile = profileBean;
        // Passing null removes the key, so the next start restores no profile; apply writes in the
        // background.
        prefs().edit().putString("my_profile", profileBean == null ? null : new Gson().toJson(profileBean)).apply();
    }

    public void cacheMyProfile(String field, String value) {
        // Ignored when no profile is loaded, so a field update never creates one.
        if (myProfile == null) return;
        myProfile.update(field, value);
        // The whole profile is saved again as JSON after the one field changes.
        cacheMyProfile(myProfile);
    }

    private SharedPreferences prefs() {
        return getSharedPreferences("base_app", MODE_PRIVATE);
    }
}
