/*
 * Base for another user's profile page. getExtraData builds a partial ProfileBean from the intent
 * extras so the page can show something before loading. Subclasses supply the photo list and basic
 * info and load the full profile through getProfileCall. The page also refreshes the own gold
 * state and closes when the shown user is blocked.
 */
package com.ixrovio.dating.basic.profiles;

import android.os.Bundle;
import android.view.View;

import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.rxbus.event.BlockChangedEvent;
import com.ixrovio.library.selector.manager.SelectorManager;

import retrofit2.Call;

/**
 * Another user's profile page. It starts from the extras AppUtils.toUserProfile writes (id, name,
 * photo, age, gender, account status); the App loads and shows the full profile.
 */
public abstract class UserProfilesActivity extends PluginManagerActivity {

    @BindView
    protected View ivGold;

    protected ProfileBean profileBean;
    protected long userID;
    protected Call<ProfileBean> getProfileCall;
    protected SelectorManager selectorManager = SelectorManager.getInstance();

    @Override
    protected void getExtraData() {
        // Without extras an empty bundle is used: the id becomes 0, the strings null, the age "0"
        // and both statuses "0".
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        userID = extras.getLong("extra_user_id");
        profileBean = new ProfileBean();
        // ProfileBean.update takes string values, so the numeric extras are turned into strings.
        profileBean.update("id", "" + userID);
        profileBean.update("userName", extras.getString("extra_username"));
        profileBean.update("mainPhoto", extras.getString("extra_image_url"));
        profileBean.update("age", extras.getString("extra_age", "0"));
        profileBean.update("gender", extras.getString("extra_gender"));
        profileBean.update("userStatus", "" + extras.getInt("extra_account_status"));
        profileBean.update("userSystemStatus", "" + extras.getInt("extra_user_system_status"));
    }

    protected abstract void initPhotoList();

    protected abstract void initBasicInfo();

    /** Refreshes the own cached membership from the server. */
    protected void httpGetMyProfile() {
        // This needs a cached own profile to take the id from.
        RestClient.getProfilesDetails(BaseApp.getInstance().getMyProfile().getId()).enqueue(new OKHttpCallBack<ProfileBean>() {
            @Override
            public void onSuccess(Call<ProfileBean> call, ProfileBean me) {
                // Only the gold flag is copied into the cache; the rest of the answer is not used.
                BaseApp.getInstance().cacheMyProfile("gold", "" + me.getGold());
            }
        });
    }

    /** Blocking the shown user closes the page. */
    public void onEventBlockChanged(BlockChangedEvent event) {
        // Only a block of this user closes the page; an unblock, or a block of someone else, is
        // ignored.
        if (event.getUserID() == userID && event.isBlocked()) finish();
    }
}
