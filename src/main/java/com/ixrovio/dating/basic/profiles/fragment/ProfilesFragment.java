/*
 * Base of the own-profile tab, drawn from the cached own profile. onViewCreated hides the buttons
 * whose pages are not routed, then calls makeNoticeRelated and initBasicInfo. The photo-upload and
 * upgrade handlers write to the cache and then call initBasicInfo again, so the cache is the
 * single source for what the tab shows. Subclasses fill the hooks initPhoto, makeNoticeRelated and
 * onNoticeGot, and must wire the handlers to the bus.
 */
package com.ixrovio.dating.basic.profiles.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.utils.BasicUtils;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.BaseFragment;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.NoticeBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.route.RouteM;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.rxbus.event.PhotoUploadSuccessEvent;
import com.ixrovio.library.rxbus.event.UserUpgradeEvent;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PhotoLoaderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the own-profile tab: avatar, name, label and gold state of the cached own profile, and
 * the edit, settings and subscribe buttons. Subclasses subscribe to the bus.
 */
public abstract class ProfilesFragment extends BaseFragment {

    @BindView
    protected SimpleDraweeView ivAvatar;
    @BindView
    protected TextView tvUsername;
    @BindView
    protected TextView tvLabel;
    @BindView
    protected View ivGold;
    @BindView
    protected View btnUpgrade;

    /** Pages whose notices concern this tab. */
    protected List<String> noticeRelatedPages = new ArrayList<>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A button whose page this build does not contain is not shown.
        view.findViewById(R.id.btnMoments).setVisibility(RouteM.find("UserPostsActivity") != null ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.btnSettings).setVisibility(RouteM.find("SettingsActivity") != null ? View.VISIBLE : View.GONE);
        // Runs before initBasicInfo, so the notice pages are known before a subclass draws
        // anything.
        makeNoticeRelated();
        initBasicInfo();
    }

    /** Shows the cached own profile; the label is the basic info up to its first comma. */
    protected void initBasicInfo() {
        ProfileBean me = BaseApp.getInstance().getMyProfile();
        // Without a cached profile the views keep their layout defaults and initPhoto is not
        // called.
        if (me == null) {
            return;
        }
        AppUtils.setUpgradeBtnVisibility(btnUpgrade, me);
        AppUtils.setGoldIconVisibility(ivGold, me);
        setAvatar(me.getGender(), me.getMainPhoto());
        tvUsername.setText(me.getUserName());
        // Only the text before the first comma is kept: "28, Female, Ohio" shows "28", and a text
        // without a comma is shown whole.
        tvLabel.setText(BasicUtils.makeBasicInfo(me).split(",")[0]);
        // Runs last, so subclasses draw the photos after the basic fields are set.
        initPhoto();
    }

    protected void initPhoto() {
    }

    protected void initOtherBasicInfo(ProfileBean bean) {
    }

    protected void setAvatar(String gender, String avatarUrl) {
        // The gender placeholder is set first, so it shows while the photo loads or when there is
        // no photo.
        PhotoLoaderUtils.setPlaceholder(ivAvatar, gender);
        PhotoLoaderUtils.setAvatar(ivAvatar, avatarUrl, null, null);
    }

    protected void makeNoticeRelated() {
    }

    protected void onNoticeGot(NoticeBean bean) {
    }

    /** Edit opens the profile editor, settings its page, subscribe the plans. */
    @Override
    @OnClick(ids = {"btnEditProfiles", "btnSettings", "btnSubscribe"})
    public void onClick(View v) {
        int id = v.getId();
        // Any other clicked id gives null, and nothing is opened.
        String page = id == R.id.btnEditProfiles ? "EditProfilesActivity"
                : id == R.id.btnSettings ? "SettingsActivity"
                : id == R.id.btnSubscribe ? "PaymentActivity" : null;
        if (page != null) {
            RouteX.getInstance().make(mContext).build(page).navigation();
        }
    }

    /** A new main photo (upload type 1) becomes the avatar. */
    public void onPhotoUploaded(PhotoUploadSuccessEvent event) {
        // Other upload types are ignored; the new URL is written to the cache first, so
        // initBasicInfo reads the new avatar.
        if (event.uploadType == 1) {
            BaseApp.getInstance().cacheMyProfile("mainPhoto", event.pictureUrl);
            initBasicInfo();
        }
    }

    public void onUpgrade(UserUpgradeEvent event) {
        // The gold flag is stored as a string in the cache, and the tab is redrawn so the upgrade
        // button and gold icon follow it.
        BaseApp.getInstance().cacheMyProfile("gold", event.gold + "");
        initBasicInfo();
    }
}
