/*
 * Shows another user's profile screen: a photo pager with indicator dots, basic and detailed info,
 * an optional moments section, and like, message, moments and report actions. initUI first checks
 * the passed profile for the removed or hidden states and stops there; otherwise it renders photos
 * and basic info from the passed profile, shows loading and requests the full profile, whose
 * success callback replaces profileBean and redraws photos, basic info and details. Like state
 * lives in profileBean's likedByMe and in the like button's text and icon, and every change made
 * here is posted as a LikeProfileEvent. Bus events from elsewhere update this screen through the
 * subscription registered in initUI and removed in onDestroy, and a block change for this user
 * closes the screen.
 */
package com.calralin.christiandating.basic.profile;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calralin.christiandating.R;
import com.calralin.christiandating.basic.profile.adapter.UserProfilesPhotoAdapterApp;
import com.calralin.christiandating.swipe.dialog.SwipeMatchDialogApp;
import com.calralin.christiandating.utils.AppRateUsUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.ixrovio.dating.basic.profiles.UserProfilesActivity;
import com.ixrovio.dating.basic.profiles.manager.QuestionManager;
import com.ixrovio.dating.basic.utils.BasicUtils;
import com.ixrovio.library.dialog.CustomAlertDialog;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.listener.OnDataLoadedListener;
import com.ixrovio.library.listener.OnReportUserListener;
import com.ixrovio.library.manager.IMomentsManager;
import com.ixrovio.library.model.BaseBean;
import com.ixrovio.library.model.MatchResBean;
import com.ixrovio.library.model.PicturesBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.route.RouteM;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.BlockChangedEvent;
import com.ixrovio.library.rxbus.event.LikeProfileEvent;
import com.ixrovio.library.third.statusbar.StatusBarCompat;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.DataLoadingLayout;

import java.util.ArrayList;

import retrofit2.Call;

@Layout(layout = "activity_user_profiles")
public class UserProfilesActivityApp extends UserProfilesActivity implements ViewPager.OnPageChangeListener {

    @BindView private DataLoadingLayout mDataLoadLayout;
    @BindView private ViewPager mViewPager;
    @BindView private LinearLayout mDotLayout;
    @BindView private View btnMore;
    @BindView protected View ivVerified;
    @BindView private SimpleDraweeView sdvPicture;
    @BindView private TextView tvTitle;

    @BindView private TextView btnLike;          //like
    @BindView private TextView btnMoments;          //moments
    @BindView private TextView tvUsername;  //user_name | age
    @BindView private TextView tvRegion;    //region
    @BindView private TextView tvLifeMotto;
    /**
     * Besides the static detail rows, the moments layout is appended here at runtime when a
     * moments manager is available.
     */
    @BindView private LinearLayout lnlDetailsInfo; //details info
    @BindView private TextView tvDetailsInfo;
    @BindView private TextView tvDetailsInfoLabel;
    @BindView private TextView tvChurchAttendance;
    @BindView private TextView tvChurchRaised;
    @BindView private TextView tvReligion;
    @BindView private TextView tvReligionLabel;
    @BindView private TextView tvLookingFor;
    @BindView private TextView tvAboutMe;
    @BindView private TextView tvAboutMeLabel;

    /**
     * Holds the main photo first, then the extra pictures; rebuilt from scratch in initPhotoList
     * and again after the profile request, and its size drives both the dot count and the modulo
     * in onPageSelected.
     */
    private ArrayList<PicturesBean.Picture> photoList = new ArrayList<>();
    private UserProfilesPhotoAdapterApp viewPagerAdapter;
    private LayoutInflater layoutInflater;

    private IMomentsManager iMomentsManager;
    private Drawable drawableFav, drawableFaved;
    /**
     * Shown while a block started from the report panel is running, dismissed on its success or
     * failure.
     */
    private CustomProgressDialog progressDialog;

    @Override
    protected void setStatusBarColor() {
        // API 23 (M) and above get the primary color, older versions black.
        int statusColor = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? R.color.colorPrimary : R.color.color_black;
        StatusBarCompat.setStatusBarColor(this, ViewUtils.getColor(statusColor), false);
    }

    @Override
    protected void initTopBar() {
        // The top bar is hidden; tvTitle in the layout shows the user's name instead.
        mToolbar.setVisibility(View.GONE);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        layoutInflater = LayoutInflater.from(mContext);
        // Set before the status checks so the removed and hidden branches below can overwrite it.
        tvTitle.setText(profileBean.getUserName());

        // Needs status 3 and the exact name "Removed account"; status 3 with any other name falls
        // through to the normal path. Returning here skips the profile request and the bus
        // registration, so this screen never loads further data.
        if (3 == profileBean.getUserStatus() && !TextUtils.isEmpty(profileBean.getUserName()) && "Removed account".equals(profileBean.getUserName())) {
            mDataLoadLayout.showCustom();//显示账号被删除了的提示
            tvTitle.setText(R.string.title_account_removed);
            btnMore.setVisibility(View.GONE);
            return;
        }

        // Status 1 shows the hidden-account title and writes the hidden tips into the custom
        // view's tvTips; it also returns before any request.
        if (1 == profileBean.getUserStatus()) {
            mDataLoadLayout.showCustom();//显示账号被隐藏的提示
            btnMore.setVisibility(View.GONE);
            tvTitle.setText(R.string.title_account_hidden);
            TextView tvTips = (TextView) ViewUtils.findViewById(mDataLoadLayout.getCustomView(), R.id.tvTips);
            tvTips.setText(R.string.tips_account_hidden);
            return;
        }

        // Fills the views from the passed profile first; the success callback of httpGetProfiles
        // redraws them from the fetched one.
        initPhotoList();
        initBasicInfo();

        View momentsLayout = null;
        // Looked up by route name and may be null; in that case no moments layout is added and
        // btnMoments keeps its layout visibility.
        iMomentsManager = (IMomentsManager) RouteM.get("MomentsManagerImp");//moments加载通用操作
        if (iMomentsManager != null) {
            iMomentsManager.makeMomentsLayout(mContext);

            momentsLayout = iMomentsManager.getMomentsLayout();
            iMomentsManager.fillData(profileBean.getId(), new OnDataLoadedListener() {
                @Override
                public void onDataLoaded(boolean isEmpty) {
                    // Hides the moments button when this user's moments load empty.
                    btnMoments.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                }
            });
        }

        if (momentsLayout != null) {
            lnlDetailsInfo.addView(momentsLayout);
        }

        // The loading view stays until the success callback calls showContent, or the error
        // callback swaps it for a custom or network-error view.
        mDataLoadLayout.setLoadingViewTint(R.color.color_white);
        mDataLoadLayout.showLoading();

        drawableFav = getResources().getDrawable(R.drawable.ic_bookmark);
        // setCompoundDrawables draws nothing without bounds, so both like icons get their
        // intrinsic size here once, before any like state is applied.
        drawableFav.setBounds(0, 0, drawableFav.getIntrinsicWidth(), drawableFav.getIntrinsicHeight());
        drawableFaved = getResources().getDrawable(R.drawable.ic_bookmarked);
        drawableFaved.setBounds(0, 0, drawableFaved.getIntrinsicWidth(), drawableFaved.getIntrinsicHeight());

        progressDialog = new CustomProgressDialog(mContext);

        // The unanswered-question request only runs when QuestionManager allows it, and runs
        // alongside the profile request.
        if (QuestionManager.canAskQuestion()) {
            httpGetMyProfile();//获取没有回答的问题信息
        }
        httpGetProfiles();

        // Guarded so a repeated initUI cannot register twice; onDestroy unregisters with the same
        // check.
        if (!BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().register(this);
        }
    }

    @Override
    protected void initPhotoList() {
        // Clearing first keeps a rerun from duplicating photos. Example: main photo a with
        // pictures [b, c] gives [a, b, c]; an empty main photo gives [b, c].
        photoList.clear();
        if (!TextUtils.isEmpty(profileBean.getMainPhoto())) {
            PicturesBean.Picture picture = new PicturesBean.Picture();
            picture.setPicture(profileBean.getMainPhoto());
            photoList.add(picture);
        }
        if (profileBean.getPictures() != null && !profileBean.getPictures().isEmpty()) {
            photoList.addAll(profileBean.getPictures());
        }

        // The adapter also receives the profile id along with the photo list.
        viewPagerAdapter = new UserProfilesPhotoAdapterApp(mContext, photoList, profileBean.getId());
        viewPagerAdapter.setFragmentManager(getSupportFragmentManager());
        mViewPager.setAdapter(viewPagerAdapter);
        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void initBasicInfo() {
        // Produces "name | age | short gender label", with age from BasicUtils.makeAge and the
        // gender code mapped through the gender-short selector.
        tvUsername.setText(new StringBuilder().append(profileBean.getUserName())
                .append(" | ").append(BasicUtils.makeAge(profileBean))
                .append(" | ").append(selectorManager.getGenderShort().getData(profileBean.getGender()))
        );

        AppUtils.setGoldIconVisibility(ivGold, profileBean);
        // Only a verification value of exactly 1 shows the badge; any other value hides it.
        ivVerified.setVisibility(profileBean.getVerification() == 1 ? View.VISIBLE : View.GONE);
        tvRegion.setText(AppUtils.makeRegion(profileBean));
        AppUtils.setGoldIconVisibility(ivGold, profileBean);

        // An empty introduce value leaves tvLifeMotto with whatever it already shows.
        if (!TextUtils.isEmpty(profileBean.getReligionIntroduce())) {
            tvLifeMotto.setText(profileBean.getReligionIntroduce());
        }
    }

    /**
     * Stores the call in getProfileCall so onDestroy can cancel it, and a retry replaces it with
     * the new call.
     */
    protected void httpGetProfiles() {
        getProfileCall = RestClient.getProfilesDetails(userID);
        getProfileCall.enqueue(new OKHttpCallBack<ProfileBean>() {
            @Override
            public void onSuccess(Call<ProfileBean> call, ProfileBean profileBean) {
                mDataLoadLayout.showContent();
                // Replaces the base class's profileBean; every later click, like and bus handler
                // reads the fetched profile.
                UserProfilesActivityApp.this.profileBean = profileBean;

                // Rebuilds the same list with the same main-photo-then-pictures rule, then
                // notifies the existing adapter instead of creating a new one.
                photoList.clear();
                if (!TextUtils.isEmpty(UserProfilesActivityApp.this.profileBean.getMainPhoto())) {
                    PicturesBean.Picture picture = new PicturesBean.Picture();
                    picture.setPicture(UserProfilesActivityApp.this.profileBean.getMainPhoto());
                    photoList.add(picture);
                }
                if (UserProfilesActivityApp.this.profileBean.getPictures() != null && !UserProfilesActivityApp.this.profileBean.getPictures().isEmpty()) {
                    photoList.addAll(UserProfilesActivityApp.this.profileBean.getPictures());
                }

                // With no photos at all, the pager is swapped for the single placeholder view and
                // no dots are created.
                if (photoList.isEmpty()) {
                    mViewPager.setVisibility(View.GONE);
                    sdvPicture.setVisibility(View.VISIBLE);

                    setDefaultPicture();
                } else {
                    mViewPager.setVisibility(View.VISIBLE);
                    sdvPicture.setVisibility(View.GONE);

                    viewPagerAdapter.notifyDataSetChanged();
                    // Dots are only created here, after the adapter has been notified of the
                    // refilled list.
                    initIndicateDot();
                }

                initBasicInfo();
                initDetailsInfo();
            }

            @Override
            public void onError(final BaseBean baseBean, final Call<ProfileBean> call) {
                // Error code 1003 shows the same removed-account view and title that initUI uses
                // for the removed state.
                if (baseBean.getErrorCode() == 1003) {
                    mDataLoadLayout.showCustom();//显示账号被删除了的提示
                    tvTitle.setText(R.string.title_account_removed);
                    btnMore.setVisibility(View.GONE);
                } else {
                    // Other errors show a retry view; retry cancels the failed call, shows loading
                    // again and issues a fresh request.
                    mDataLoadLayout.showNetworkError(ViewUtils.getString(R.string.network_offline), baseBean.getErrorMsg(), v -> {
                        if (call != null) call.cancel();
                        mDataLoadLayout.showLoading();
                        httpGetProfiles();
                    });
                }
            }
        });
    }

    private void setDefaultPicture() {
        // The placeholder is set both as the hierarchy's placeholder image and as the displayed
        // image.
        GenericDraweeHierarchy hierarchy = sdvPicture.getHierarchy();
        hierarchy.setPlaceholderImage(R.drawable.image_profile_place_holder);
        sdvPicture.setImageResource(R.drawable.image_profile_place_holder);
        sdvPicture.setHierarchy(hierarchy);
    }

    /**
     * Each stored code is mapped to display text through selectorManager's getData; church
     * attendance and church branch are always written, the other rows hide when their field is
     * empty.
     */
    private void initDetailsInfo() {
        //church attendance
        tvChurchAttendance.setText(selectorManager.getChurchServiceCycle().getData(profileBean.getReligiousServiceCycle()));
        //church branch
        tvChurchRaised.setText(selectorManager.getChurchBranch().getData(profileBean.getReligionBranch()));
        //religion
        if (TextUtils.isEmpty(profileBean.getReligion())) {
            // Label and value are hidden together, so an empty religion leaves no orphan label.
            tvReligionLabel.setVisibility(View.GONE);
            tvReligion.setVisibility(View.GONE);
        } else {
            tvReligion.setText(selectorManager.getReligion().getData(profileBean.getReligion()));
        }

        //multiple fields
        String detailsInfo = "";
        if (!TextUtils.isEmpty(profileBean.getHeight())) {
            detailsInfo += selectorManager.getHeight().getData(profileBean.getHeight());
        }
        if (!TextUtils.isEmpty(profileBean.getBodyType())) {
            String field = ViewUtils.getString(R.string.label_body_type_tips, selectorManager.getBodyType().getData(profileBean.getBodyType()));
            detailsInfo += (!TextUtils.isEmpty(detailsInfo) ? ", " + field : field);
        }
        if (!TextUtils.isEmpty(profileBean.getEthnicity())) {
            String field = selectorManager.getEthnicity().getData(profileBean.getEthnicity());
            detailsInfo += (!TextUtils.isEmpty(detailsInfo) ? ", " + field : field);
        }
        if (!TextUtils.isEmpty(profileBean.getEducation())) {
            String field = ViewUtils.getString(R.string.label_education_tips, selectorManager.getEducation().getData(profileBean.getEducation()));
            detailsInfo += (!TextUtils.isEmpty(detailsInfo) ? ", " + field : field);
        }
        if (!TextUtils.isEmpty(profileBean.getMaritalStatus())) {
            String field = selectorManager.getMaritalStatus().getData(profileBean.getMaritalStatus());
            detailsInfo += (!TextUtils.isEmpty(detailsInfo) ? ", " + field : field);
        }

        // When no field contributed, the label is hidden with the text.
        if (TextUtils.isEmpty(detailsInfo)) {
            tvDetailsInfoLabel.setVisibility(View.GONE);
            tvDetailsInfo.setVisibility(View.GONE);
        } else {
            tvDetailsInfo.setText(detailsInfo);
        }

        //about me
        if (TextUtils.isEmpty(profileBean.getIntroduce())) {
            tvAboutMeLabel.setVisibility(View.GONE);
            tvAboutMe.setVisibility(View.GONE);
        } else {
            tvAboutMe.setText(profileBean.getIntroduce());
        }

        // An empty filter gender falls back to the match-gender selector's totalKey before mapping
        // it to a name.
        String gender = TextUtils.isEmpty(profileBean.getFilterGender()) ? selectorManager.getMatchGender().totalKey : profileBean.getFilterGender();
        String genderName = selectorManager.getMatchGender().getData(gender, 1);
        // Empty age filters fall back to the app's default min and max age integer resources.
        String minAge = TextUtils.isEmpty(profileBean.getFilterMinAge()) ? ("" + ViewUtils.getInteger(R.integer.app_default_min_age)) : profileBean.getFilterMinAge();
        String maxAge = TextUtils.isEmpty(profileBean.getFilterMaxAge()) ? ("" + ViewUtils.getInteger(R.integer.app_default_max_age)) : profileBean.getFilterMaxAge();
        // Example: gender name "Women" with ages 25 and 35 gives "Women, 25-35"; an empty gender
        // name gives just "25-35".
        tvLookingFor.setText((!TextUtils.isEmpty(genderName) ? new StringBuilder().append(genderName).append(", ") : new StringBuilder().append("")) //male, female
                .append(minAge).append("-").append(maxAge)
                .toString());

        // Only the liked look is applied here; with likedByMe 0 the button is left as it is.
        if (profileBean.getLikedByMe() > 0) {
            btnLike.setText(R.string.label_liked);
            btnLike.setCompoundDrawables(drawableFaved, null, null, null);
        }
    }

    private void initIndicateDot() {
        // With fewer than two photos no dots are shown.
        int imgNum = photoList.size();
        if (imgNum < 2) {
            return;
        }
        int dotSize = ViewUtils.getDimensionPixelSize(R.dimen.indicate_dot_size);
        LinearLayout.LayoutParams subParams = new LinearLayout.LayoutParams(dotSize, dotSize);
        for (int i = 0; i < imgNum; i++) {
            if (i != 0) {
                // Only dots after the first get the left spacing.
                subParams.leftMargin = ViewUtils.getDimensionPixelSize(R.dimen.indicator_margin);
            }
            View indicateDot = layoutInflater.inflate(R.layout.layout_indicate_dot, null, false);
            // The first dot starts active, matching the pager's first page.
            indicateDot.setBackgroundResource(i == 0 ? R.drawable.shape_indicate_activity_bg : R.drawable.shape_indicate_normal_bg);
            // Each dot gets its own copy, so the margin of the later dots leaves the first one alone.
            indicateDot.setLayoutParams(new LinearLayout.LayoutParams(subParams));
            mDotLayout.addView(indicateDot);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int index) {
        // Resets every dot, then marks the one at index modulo the photo count; with 3 photos,
        // index 4 marks dot 1.
        int childCount = mDotLayout.getChildCount();//child view size
        for (int i = 0; i < childCount; i++) {
            View indicateDot = mDotLayout.getChildAt(i);
            indicateDot.setBackgroundResource(R.drawable.shape_indicate_normal_bg);
            if (i == index % photoList.size()) {
                indicateDot.setBackgroundResource(R.drawable.shape_indicate_activity_bg);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    @OnClick(ids = {"ivHomeIndicate", "btnMore", "btnMoments", "btnMessage", "btnRefresh"})
    public void onClick(View view) {
        // The fast-click debounce and null check apply to all five ids handled below.
        if (ViewUtils.isFastClick() || profileBean == null) return;
        int id = view.getId();
        if (id == R.id.ivHomeIndicate) {
            finish();
        } else if (id == R.id.btnMore) {
            showMoreLayout();
        } else if (id == R.id.btnMoments) {
            Bundle bundle = new Bundle();
            // The posts screen gets this user's id and a title built from the user's name.
            bundle.putLong("extra_target_id", profileBean.getId());
            bundle.putString("extra_page_title", ViewUtils.getString(R.string.label_moments_user_posts_title, profileBean.getUserName()));
            RouteX.getInstance().make(mContext).build("UserPostsActivity").with(bundle).navigation();
        } else if (id == R.id.btnMessage) {
            AppUtils.toChat(mContext, profileBean);
        } else if (id == R.id.btnRefresh) {
            Bundle bundle = new Bundle();
            // Returns to the main screen with menu item 1 selected and closes this screen.
            bundle.putSerializable("extra_target_menu_item", 1);
            RouteX.getInstance().make(mContext).build("MainActivity").with(bundle).navigation();
            finish();
        }
    }

    private void showMoreLayout() {
        // The report panel drives the progress dialog through this listener; a successful block
        // also closes this screen.
        AppUtils.showReportPanel(getSupportFragmentManager(), profileBean.getId(), mContext, new OnReportUserListener() {
            @Override
            public void beginBlockUser() {
                if (progressDialog != null) progressDialog.show();
            }

            @Override
            public void blockUserSuccessful() {
                if (progressDialog != null) progressDialog.dismiss();
                finish();
            }

            @Override
            public void blockUserFailed() {
                if (progressDialog != null) progressDialog.dismiss();
            }
        });
    }

    //喜欢这个用户
    @OnClick(ids = "btnLike")
    public void onLikeClick(View view) {
        // Same debounce and null guard as onClick.
        if (ViewUtils.isFastClick() || profileBean == null) return;

        //用户已被封禁，不能操作
        if ("1".equals(profileBean.getBlockedByMe())) {
            ToastUtils.textToast(R.string.tips_blocked_user);
            return;
        }

        // A likedByMe of exactly 1 asks for confirmation before unliking; any other value likes
        // immediately.
        if (1 == profileBean.getLikedByMe()) {
            CustomAlertDialog customAlertDialog = new CustomAlertDialog(mContext);
            customAlertDialog.builder().setCanceledOnTouchOutside(true)
                    .setMsg(R.string.dislike_dialog_title)
                    .setNegativeButton(R.string.label_cancel, v -> customAlertDialog.dismiss())
                    .setPositiveButton(R.string.btn_dislike, v -> {
                        doDislike();
                        customAlertDialog.dismiss();
                    }).show();
        } else {
            doLike();
        }
    }

    //取消喜欢
    private void doDislike(){
        // On success resets the local flag and button to the unliked look and posts the change
        // with false; on error only a non-empty message is toasted and the button is left
        // unchanged.
        RestClient.deleteLikedProfile(userID).enqueue(new OKHttpCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean result) {
                profileBean.setLikedByMe(0);
                btnLike.setText(R.string.label_like);
                btnLike.setCompoundDrawables(drawableFav, null, null, null);

                BusProvider.getInstance().post(new LikeProfileEvent(userID, false));
            }

            @Override
            public void onError(BaseBean baseBean) {
                if (baseBean != null && !TextUtils.isEmpty(baseBean.getErrorMsg())) {
                    ToastUtils.textToast(baseBean.getErrorMsg());
                }
            }
        });
    }

    //喜欢用户
    private void doLike(){
        // The rate-us check runs before the request, whatever its outcome.
        AppRateUsUtils.doRateUsWhenLike(getSupportFragmentManager(), profileBean);
        RestClient.likeProfile(userID).enqueue(new OKHttpCallBack<MatchResBean>() {
            @Override
            public void onSuccess(Call<MatchResBean> call, MatchResBean matchResBean) {
                profileBean.setLikedByMe(1);
                btnLike.setText(R.string.label_liked);
                btnLike.setCompoundDrawables(drawableFaved, null, null, null);

                // A positive isMatched opens the match dialog with the current profile.
                if (matchResBean.isMatched > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("extra_profile_bean", profileBean);
                    SwipeMatchDialogApp.newInstance(bundle).show(getSupportFragmentManager(), "SwipeMatchDialog");
                }

                // Posted after the local update so other subscribed screens can mirror the new
                // liked state.
                BusProvider.getInstance().post(new LikeProfileEvent(userID, true));
            }

            @Override
            public void onError(BaseBean baseBean) {
                if (baseBean != null && !TextUtils.isEmpty(baseBean.getErrorMsg())) {
                    ToastUtils.textToast(baseBean.getErrorMsg());
                }
            }
        });
    }

    //屏蔽/取消屏蔽改变时 isBlocked true-屏蔽 false-取消屏蔽
    @Subscribe
    @Override
    public void onEventBlockChanged(BlockChangedEvent event) {
        // Only events for this user count; block and unblock both close the screen after updating
        // the flag.
        if (event.getUserID() == profileBean.getId()) {
            profileBean.setBlockedByMe(event.isBlocked() ? "1" : "0");
            finish();
        }
    }

    @Subscribe
    public void onEventLikeProfile(LikeProfileEvent event) {
        // Keeps the flag, text and icon in sync when this user's like state changes elsewhere.
        if (event.getUserID() == profileBean.getId()) {
            profileBean.setLikedByMe(event.isLiked() ? 1 : 0);
            btnLike.setText(event.isLiked() ? R.string.label_liked : R.string.label_like);
            btnLike.setCompoundDrawables(event.isLiked() ? drawableFaved : drawableFav, null, null, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels the pending profile request and the moments requests, then drops the bus
        // subscription, so no callbacks reach this finished screen.
        if (getProfileCall != null) getProfileCall.cancel();

        if (iMomentsManager != null) {
            iMomentsManager.cancelHttpRequest();
        }

        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
    }

}
