/*
 * Shows the user's own profile screen: it loads profile details from the server, caches gold and
 * the main photo, fills the avatar, name and first basic-info item, and drives the photo-verify
 * button, badge and tips from the verification status. Details are loaded in onViewCreated and
 * again whenever the fragment becomes visible. The fragment registers on the event bus in
 * onViewCreated and unregisters in onDestroy or onDetach, and in between it receives photo-upload,
 * profile-update, upgrade and verify events. Verification status comes both from the server
 * through initOtherBasicInfo and from bus events through onProfilesVerifyEvent, and both apply the
 * same three-way mapping.
 */
package com.calralin.christiandating.basic.profile.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.calralin.christiandating.R;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.ixrovio.dating.basic.profiles.fragment.ProfilesFragment;
import com.ixrovio.dating.basic.utils.BasicUtils;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.BaseBean;
import com.ixrovio.library.model.NoticeBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.model.VerifyBean;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.PhotoUploadSuccessEvent;
import com.ixrovio.library.rxbus.event.ProfilesUpdateEvent;
import com.ixrovio.library.rxbus.event.ProfilesVerifyEvent;
import com.ixrovio.library.rxbus.event.UserUpgradeEvent;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.DataLoadingLayout;

import retrofit2.Call;

@Layout(layout = "fragment_profiles")
public class ProfilesFragmentApp
        extends ProfilesFragment {

    @BindView
    private View btnPhotoVerify;

    @BindView
    private View ivVerified;

    @BindView
    private View tvTips;

    @BindView
    private DataLoadingLayout mDataLoadLayout;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The verify button stays disabled until the loaded profile decides its state.
        AppUtils.setEnable(btnPhotoVerify, false);

        // The loading view is replaced by the content or by a network error when the request
        // finishes.
        mDataLoadLayout.showLoading();
        httpGetProfilesDetails();

        // The isRegistered check avoids a second registration when the view is created again.
        if (!BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().register(this);
        }
    }

    @Override
    protected void onHiddenChanged() {
        // Reloads the details each time the fragment becomes visible, so changes made on other
        // screens appear.
        if (isVisible) {
            httpGetProfilesDetails();
        }
    }

    private void httpGetProfilesDetails() {
        // Uses the id of the cached own profile, so getMyProfile must not return null here.
        Call<ProfileBean> profilesCall = RestClient.getProfilesDetails(BaseApp.getInstance().getMyProfile().getId());
        profilesCall.enqueue(new OKHttpCallBack<ProfileBean>() {

            @Override
            public void onSuccess(Call<ProfileBean> call, ProfileBean profileBean) {
                // Content is shown before the null check, so a null body does not leave the
                // loading view on screen.
                mDataLoadLayout.showContent();
                if (profileBean == null) {
                    return;
                }
                // Gold is cached as text, e.g. 5 becomes "5".
                BaseApp.getInstance().cacheMyProfile("gold", profileBean.getGold() + "");
                BaseApp.getInstance().cacheMyProfile("mainPhoto", profileBean.getMainPhoto());
                initProfileInfo(profileBean);
            }

            @Override
            public void onError(BaseBean errorResponse, final Call<ProfileBean> retryCall) {
                // Retry cancels the failed call when there is one, shows the loading view and
                // sends a fresh request through the same callback.
                View.OnClickListener retryListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ViewUtils.isFastClick()) {
                            return;
                        }

                        if (retryCall != null) {
                            retryCall.cancel();
                        }
                        mDataLoadLayout.showLoading();
                        httpGetProfilesDetails();
                    }
                };
                mDataLoadLayout.showNetworkError(retryListener);
            }
        });
    }

    private void initProfileInfo(ProfileBean bean) {
        AppUtils.setUpgradeBtnVisibility(btnUpgrade, bean);
        AppUtils.setGoldIconVisibility(ivGold, bean);

        setAvatar(bean.getGender(), bean.getMainPhoto());
        tvUsername.setText(bean.getUserName());

        String basicInfo = BasicUtils.makeBasicInfo(bean);
        if (!TextUtils.isEmpty(basicInfo)) {
            // Only the text before the first comma is shown: "28,Teacher" shows "28".
            tvLabel.setText(basicInfo.split(",")[0]);
        }
        initOtherBasicInfo(bean);
    }

    /**
     * Given an empty body so calls to initPhoto have no effect on this screen.
     */
    @Override
    protected void initPhoto() {

    }

    @Override
    protected void initOtherBasicInfo(ProfileBean bean) {
        // Only type 1 is handled. Status 0 shows the tips and disables the button, status 1 hides
        // the button and shows the badge, and any other status enables the button. Other types
        // leave the views unchanged, and a missing verification is treated like the last case.
        VerifyBean verifyBean = bean.getIdentityVerification();
        if (verifyBean != null) {
            if (verifyBean.getType() == 1) {
                if (verifyBean.getStatus() == 0) {
                    ivVerified.setVisibility(View.GONE);
                    tvTips.setVisibility(View.VISIBLE);
                    AppUtils.setEnable(btnPhotoVerify, false);
                } else if (verifyBean.getStatus() == 1) {
                    btnPhotoVerify.setVisibility(View.GONE);
                    ivVerified.setVisibility(View.VISIBLE);
                } else {
                    ivVerified.setVisibility(View.GONE);
                    tvTips.setVisibility(View.GONE);
                    AppUtils.setEnable(btnPhotoVerify, true);
                }
            }
        } else {
            ivVerified.setVisibility(View.GONE);
            tvTips.setVisibility(View.GONE);
            AppUtils.setEnable(btnPhotoVerify, true);
        }
    }

    @Override
    protected void setAvatar(String gender, String avatarUrl) {
        // The avatar side is a third of the screen width, truncated: 1080 gives 356.
        int size = (int) (ViewUtils.getScreenWidth() * 0.33);
        PhotoLoaderUtils.setPlaceholder(ivAvatar, gender);
        PhotoLoaderUtils.setAvatar(ivAvatar, avatarUrl, size, size);
    }

    @Override
    protected void onNoticeGot(NoticeBean bean) {

    }

    @Override
    protected void makeNoticeRelated() {
        // Clearing first means repeated calls still leave exactly these two pages.
        noticeRelatedPages.clear();
        noticeRelatedPages.add("ViewedMeActivity");
        noticeRelatedPages.add("LikesMeActivity");
    }

    @Override
    @OnClick(ids = {"btnPhotoVerify", "btnEditProfiles", "btnSettings", "btnAlbum", "btnMoments"})
    public void onClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }

        int viewId = v.getId();
        // Edit profile and settings are handled by the base class.
        if (viewId == R.id.btnSubscribe || viewId == R.id.btnEditProfiles
                || viewId == R.id.btnSettings) {
            super.onClick(v);
        } else if (viewId == R.id.btnAlbum) {
            RouteX.getInstance().make(mContext)
                    .build("AlbumActivity")
                    .navigation();
        } else if (viewId == R.id.btnMoments) {
            // Without a cached profile there is no id to open the posts for, so the tap does
            // nothing.
            ProfileBean profileBean = BaseApp.getInstance().getMyProfile();
            if (profileBean == null) {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putLong("extra_target_id", profileBean.getId());
            bundle.putString("extra_page_title", ViewUtils.getString(R.string.label_moments_posts_title));
            RouteX.getInstance().make(mContext)
                    .build("UserPostsActivity")
                    .with(bundle)
                    .navigation();
        } else if (viewId == R.id.btnPhotoVerify) {
            RouteX.getInstance().make(mContext)
                    .build("VerifyPhotoActivity")
                    .navigation();
        }

    }

    @Override
    @Subscribe
    public void onPhotoUploaded(PhotoUploadSuccessEvent event) {
        if (event == null || TextUtils.isEmpty(event.pictureUrl)) {
            return;
        }

        String pictureUrl = event.pictureUrl;
        // upload type 1: main profile photo
        if (event.uploadType == 1) {
            BaseApp.getInstance().cacheMyProfile("mainPhoto", pictureUrl);
            setAvatar(BaseApp.getInstance().getMyProfile().getGender(), pictureUrl);
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onProfileUpdated(ProfilesUpdateEvent event) {
        // Rebuilds the basic info through the base class when the profile changes elsewhere.
        initBasicInfo();
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    @Override
    public void onUpgrade(UserUpgradeEvent event) {
        // Declared again only to carry the @Subscribe annotation, so upgrade events reach the base
        // handler on the main thread.
        super.onUpgrade(event);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onProfilesVerifyEvent(ProfilesVerifyEvent event) {
        // Applies the same status mapping as initOtherBasicInfo, but from a bus event instead of a
        // server response.
        if (event.type == 1) {
            if (event.status == 0) {
                ivVerified.setVisibility(View.GONE);
                tvTips.setVisibility(View.VISIBLE);
                AppUtils.setEnable(btnPhotoVerify, false);
            } else if (event.status == 1) {
                btnPhotoVerify.setVisibility(View.GONE);
                ivVerified.setVisibility(View.VISIBLE);
            } else {
                ivVerified.setVisibility(View.GONE);
                tvTips.setVisibility(View.GONE);
                AppUtils.setEnable(btnPhotoVerify, true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both onDestroy and onDetach unregister; the isRegistered check makes whichever runs
        // second do nothing.
        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
    }
}
