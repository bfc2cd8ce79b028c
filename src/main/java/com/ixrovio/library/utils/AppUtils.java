/*
 * Static helpers shared by the app's screens: routing to profile, chat and match screens through
 * RouteX bundles, the block, unblock and report flows, a silent re-login that can replay a failed
 * request, profile text formatting, gold-related visibility, and gating of rate prompts. The block
 * flow runs ReportMoreDialog, then a confirmation dialog, then a RestClient call, then posts bus
 * events and updates rows through ProfileBeanDBService. The rate prompts share state through
 * ACache. getSystemConfig stores the server flag that canShowRate reads, isShowRateUs tracks the
 * app version and a flag set by getRateUsListener, and canShowRateInDay keeps a "time_count"
 * string per key. Many helpers read the cached own profile from BaseApp and dereference it without
 * a null check.
 */
package com.ixrovio.library.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BlurMaskFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.MaskFilterSpan;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.ixrovio.library.R;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.dialog.CustomAlertDialog;
import com.ixrovio.library.dialog.RateUsDialog;
import com.ixrovio.library.dialog.ReportDialog;
import com.ixrovio.library.dialog.ReportMoreDialog;
import com.ixrovio.library.greendao.service.ProfileBeanDBService;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.listener.OnReportUserListener;
import com.ixrovio.library.location.GlobalCityRepository;
import com.ixrovio.library.manager.IMessageManager;
import com.ixrovio.library.model.AppConfigResBean;
import com.ixrovio.library.model.BaseBean;
import com.ixrovio.library.model.CityBean;
import com.ixrovio.library.model.CountryBean;
import com.ixrovio.library.model.LoginResBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.model.StateBean;
import com.ixrovio.library.route.RouteM;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.BlockChangedEvent;
import com.ixrovio.library.rxbus.event.UserBlockEvent;
import com.ixrovio.library.selector.manager.SelectorManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;

public class AppUtils {

    /**
     * Chooses the destination by comparing ids with the cached own profile, which must be
     * non-null, as must user. For the own id it opens MainActivity with menu item 3. For anyone
     * else it opens UserProfilesActivity with the fields that screen can show before it loads more
     * data.
     */
    public static void toUserProfile(Context context,ProfileBean user) {
        if (BaseApp.getInstance().getMyProfile().getId() == user.getId()) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra_target_menu_item", 3);
            RouteX.getInstance()
                    .make(context)
                    .build("MainActivity")
                    .with(bundle)
                    .navigation();
        }else{
            Bundle bundle = new Bundle();
            bundle.putLong("extra_user_id", user.getId());
            bundle.putString("extra_username", user.getUserName());
            bundle.putString("extra_image_url", user.getMainPhoto());
            // Age and gender are put as strings by concatenating with "", so 27 becomes "27".
            bundle.putString("extra_age",""+user.getAge());
            bundle.putString("extra_gender",""+user.getGender());
            bundle.putInt("extra_account_status", user.getUserStatus());
            bundle.putInt("extra_user_system_status", user.getUserSystemStatus());

            RouteX.getInstance()
                    .make(context)
                    .build("UserProfilesActivity")
                    .with(bundle)
                    .navigation();
        }

    }


    /**
     * Each later check overrides the earlier result, so if several predicates accept selfGender,
     * the couple result wins over female, which wins over male. If none accepts it, the result is
     * "".
     */
    public static String getMatchGender(String selfGender) {
        SelectorManager selectorManager = SelectorManager.getInstance();
        String gender = selectorManager.getGender().isMale(selfGender) ? selectorManager.getMatchGender().matchGender4Male : "";

        gender = selectorManager.getGender().isFemale(selfGender) ? selectorManager.getMatchGender().matchGender4Female : gender;

        gender = selectorManager.getGender().isCouple(selfGender) ? selectorManager.getMatchGender().matchGender4Couple : gender;
        return gender;
    }


    /**
     * Wires the ReportMoreDialog buttons: block goes to the confirmation in doBlockUser, report
     * opens ReportDialog through doReportUser, and cancel does nothing beyond the dialog's own
     * handling.
     */
    public static final void showReportPanel(FragmentManager fragmentManager, final long userID, final Context context, final OnReportUserListener listener) {


        Bundle bundle = new Bundle();
        bundle.putLong("extra_user_id", userID);
        ReportMoreDialog reportMoreDialog = ReportMoreDialog.newInstance(bundle);
        reportMoreDialog.setCallback(new ReportMoreDialog.ReportCallback() {
            @Override
            public void onBlockClick() {
                doBlockUser(context, userID, listener);
            }

            @Override
            public void onReportClick() {
                doReportUser(fragmentManager, userID);
            }

            @Override
            public void onCancelClick() {

            }

        });

        reportMoreDialog.show(fragmentManager, "ReportMoreDialog");
    }

    /**
     * Asks for confirmation first. Only the positive button reaches doHttpBlock, and the dialog is
     * dismissed before the request starts, so the listener's begin/success/failure callbacks are
     * the only progress signal.
     */
    public static void doBlockUser(final Context context, final long userID, final OnReportUserListener listener) {
        final CustomAlertDialog customAlertDialog = new CustomAlertDialog(context);
        customAlertDialog.builder()
                .setCanceledOnTouchOutside(true)
                .setMsg(R.string.tips_block_user_confirm)
                .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customAlertDialog.dismiss();

                    }
                }).setPositiveButton(R.string.label_block, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customAlertDialog.dismiss();
                doHttpBlock(userID, listener);
            }
        }).show();
    }

    /**
     * Notifies the listener before the request and again on success or failure, so a caller can
     * show and hide a loading state around it. listener may be null.
     */
    public static void doHttpBlock(final long userID, final OnReportUserListener listener) {
        if (null != listener) listener.beginBlockUser();
        RestClient.blockUser(userID)
                .enqueue(new OKHttpCallBack<BaseBean>() {
                    @Override
                    public void onSuccess(Call<BaseBean> call, BaseBean resp) {

                        // UserBlockEvent is posted before the local writes. BlockChangedEvent
                        // below is posted only after both writes, so the stored status is already
                        // "1" when it goes out.
                        BusProvider.getInstance().post(new UserBlockEvent(userID));

                        // The cached profile row, if one exists, gets its blocked-by-me flag set.
                        // updateBlockStatus is then called for the same id whether or not the row
                        // was found.
                        ProfileBean profileBean = ProfileBeanDBService.getProfilesById(userID);
                        if (null != profileBean) {
                            profileBean.setBlockedByMe("1");
                            ProfileBeanDBService.insertOrUpdate(profileBean);
                        }

                        ProfileBeanDBService.updateBlockStatus(userID, "1");
                        BusProvider.getInstance().post(new BlockChangedEvent(userID, true));

                        if (null != listener) listener.blockUserSuccessful();
                    }

                    @Override
                    public void onError(BaseBean resp) {
                        // The server's message is shown only when it is non-empty. The listener is
                        // told about the failure in every error case.
                        if (null != resp && !TextUtils.isEmpty(resp.getErrorMsg()))
                            ToastUtils.textToast(resp.getErrorMsg());
                        if (null != listener) listener.blockUserFailed();
                    }
                });
    }

    /**
     * Mirror of doHttpBlock with flag "0" and BlockChangedEvent(false). It reuses the listener's
     * block callbacks for begin, success and failure, and it shows no confirmation dialog.
     */
    public static void doUnblockUser(final Context context, final long userID, final OnReportUserListener listener) {
        if (null != listener) listener.beginBlockUser();
        RestClient.unblock(userID)
                .enqueue(new OKHttpCallBack<BaseBean>() {
                    @Override
                    public void onSuccess(Call<BaseBean> call, BaseBean resp) {
                        BusProvider.getInstance().post(new UserBlockEvent(userID));

                        ProfileBean profileBean = ProfileBeanDBService.getProfilesById(userID);
                        if (null != profileBean) {
                            profileBean.setBlockedByMe("0");
                            ProfileBeanDBService.insertOrUpdate(profileBean);
                        }

                        ProfileBeanDBService.updateBlockStatus(userID, "0");
                        BusProvider.getInstance().post(new BlockChangedEvent(userID, false));
                        if (null != listener) listener.blockUserSuccessful();
                    }

                    @Override
                    public void onError(BaseBean resp) {
                        if (null != resp && !TextUtils.isEmpty(resp.getErrorMsg()))
                            ToastUtils.textToast(resp.getErrorMsg());
                        if (null != listener) listener.blockUserFailed();
                    }
                });
    }

    /**
     * The report dialog is closed on both success and failure, but only success shows a toast.
     * onStartReport is left empty.
     */
    public static void doReportUser(FragmentManager fragmentManager, final long userID) {
        Bundle bundle = new Bundle();
        bundle.putLong("extra_user_id", userID);
        final ReportDialog reportDialog = ReportDialog.newInstance(bundle);
        reportDialog.setListener(new ReportDialog.OnReportListener() {
            @Override
            public void onStartReport() {

            }

            @Override
            public void onReportSuccessful() {
                reportDialog.dismiss();
                ToastUtils.textToast(R.string.tips_report_user_successful,ToastUtils.TOAST_LEVEL_SUCCESS);
            }

            @Override
            public void onReportFailed() {
                reportDialog.dismiss();
            }
        });

        reportDialog.show(fragmentManager, "ReportDialog");
    }

    /**
     * Starts a background login with the cached email and random string and returns immediately. A
     * Retrofit Call can run only once, so retryCall is cloned up front. After a successful login
     * the original is cancelled and the clone is enqueued with callback. The clone is returned to
     * the caller, or null when either argument is null or the app instance is missing. If there is
     * no cached profile, no login is sent and a non-null clone is still returned without being
     * enqueued.
     */
    public static Call doLogin(Call retryCall, Callback callback) {
        final BaseApp app = BaseApp.getInstance();
        if (app == null) return null;

        Call cloneCall = null;
        if (retryCall != null && callback != null) {
            cloneCall = retryCall.clone();
        }

        final ProfileBean profileBean = BaseApp.getInstance().getMyProfile();
        if (profileBean != null) {
            Map<String,Object> params = new HashMap<String,Object>();
            params.put("email", profileBean.getEmail());
            params.put("password", profileBean.getRandomStr());

            final Call finalCloneCall = cloneCall;
            RestClient
                    .login(params)
                    .enqueue(new OKHttpCallBack<LoginResBean>() {
                        @Override
                        public void onSuccess(Call<LoginResBean> call, LoginResBean resp) {
                            // The login response user does not carry everything the app keeps
                            // locally. The token and gold configuration are copied from the
                            // response, and the domain, IM domain, password and random string are
                            // carried over from the previously cached profile before the user
                            // replaces it.
                            resp.getUser().setToken(resp.getToken());
                            resp.getUser().setDomainID(profileBean.getDomainID());
                            resp.getUser().setImDomain(profileBean.getImDomain());
                            resp.getUser().setConfigDefaultGold(resp.getConfigDefaultGold());
                            resp.getUser().setConfigDefaultAndroidGold(resp.getConfigDefaultAndroidGold());
                            resp.getUser().setPassword(profileBean.getPassword());
                            resp.getUser().setRandomStr(profileBean.getRandomStr());
                            BaseApp.getInstance().cacheMyProfile(resp.getUser());

                            // The message manager is looked up through RouteM by name and may be
                            // null. Disconnecting before connecting resets any half-open state
                            // when it reports no server connection.
                            IMessageManager iMessageManager = (IMessageManager) RouteM.get("MessageManagerImp");
                            if (iMessageManager != null && !iMessageManager.isConnectedServer()) {
                                iMessageManager.disconnectServer();
                                iMessageManager.connectServer();
                            }

                            // replay the request that failed before re-login
                            if (retryCall != null) {
                                retryCall.cancel();
                                if (finalCloneCall != null) {
                                    finalCloneCall.enqueue(callback);
                                }
                            }

                            // Records the moment of this login under a key that includes the user
                            // id, so each account keeps its own timestamp.
                            ACache
                                    .get(BaseApp.getInstance())
                                    .put("local_token_expiration_time" + resp.getUser().getId(), System.currentTimeMillis());
                        }

                        // A failed login ends the replay: the caller's callback gets the failure
                        // of its call, with the login's error message.
                        @Override
                        public void onError(BaseBean resp) {
                            // Only set up when both retryCall and callback were passed, so the
                            // no-argument doLogin reports nothing on failure.
                            if (finalCloneCall != null) {
                                callback.onFailure(retryCall, new IOException(resp == null ? null : resp.getErrorMsg()));
                            }
                        }
                    });
        }

        return cloneCall;
    }

    /**
     * Re-login without any request to replay.
     */
    public static void doLogin() {
        doLogin(null, null);
    }


    /**
     * A null profile is ignored rather than opening an empty chat. The whole bean is passed as a
     * Serializable.
     */
    public static final void toChat(Context context, ProfileBean profileBean) {
        if (profileBean == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_profile_bean", profileBean);

        RouteX.getInstance()
                .make(context)
                .build("ChatActivity")
                .with(bundle)
                .navigation();

    }

    /**
     * Sets both flags because a view can still receive clicks while disabled if it is clickable,
     * and the reverse.
     */
    public static final void setEnable(View view, boolean enable) {
        view.setEnabled(enable);
        view.setClickable(enable);
    }

    /**
     * When a birthday is present, the age is the first element of DateUtils.getTimeDiff between
     * the birthday and today's "yyyy-MM-dd" date. Otherwise the stored age is used.
     */
    public static String makeAge(ProfileBean profileBean) {
        String nowTime = DateUtils.timeStamp2Date("" + System.currentTimeMillis(), "yyyy-MM-dd");
        int age = !TextUtils.isEmpty(profileBean.getBirthday()) ? DateUtils.getTimeDiff(profileBean.getBirthday(), nowTime)[0] : profileBean.getAge();
        return "" + age;
    }

    public static String makeBasicInfo(ProfileBean profileBean) {
        // A null profile or a user status of 3 yields an empty line.
        if (profileBean == null || 3 == profileBean.getUserStatus()) {
            return "";
        }

        String info = "";
        String nowTime = DateUtils.timeStamp2Date("" + System.currentTimeMillis(), "yyyy-MM-dd");
        if (!TextUtils.isEmpty(profileBean.getBirthday())) {
            // The birthday-derived age is overridden by the stored age whenever the stored age is
            // above 1. The age part is omitted entirely when there is no birthday. Example: stored
            // age 25 gives "25 | " followed by the short gender label, " | " and the simple
            // region.
            int age = DateUtils.getTimeDiff(profileBean.getBirthday(), nowTime)[0];
            age = profileBean.getAge() > 1 ? profileBean.getAge() : age;
            info = info + age + " | ";
        }

        info = info + SelectorManager.getInstance().getGenderShort().getData(profileBean.getGender()) + " | ";

        info = info + makeSimpleRegion(profileBean);
        return info;
    }

    /**
     * Joins city, state and country names with ", ", skipping any that are not found. The
     * separator is added only when something precedes it, so a missing city with state S and
     * country C gives "S, C".
     */
    public static String makeRegion(ProfileBean profileBean) {
        GlobalCityRepository repository = GlobalCityRepository.getInstance();
        CityBean cityBean = repository.getCityById(profileBean.getCity());
        StateBean stateBean = repository.getStatesById(profileBean.getState());
        CountryBean countryBean = repository.getCountryById(profileBean.getCountry());

        String region = "";
        if (cityBean != null) {
            region = region + cityBean.getName();
        }

        if (stateBean != null) {
            region = region + (TextUtils.isEmpty(region) ? stateBean.getName() : ", " + stateBean.getName());
        }

        if (countryBean != null) {
            region = region + (TextUtils.isEmpty(region) ? countryBean.getName() : ", " + countryBean.getName());
        }
        return region;
    }

    /**
     * Shortens the location relative to the viewer's own cached profile. In the same country and
     * same state it shows only the city, or the state if the city is empty. In the same country
     * but a different state it shows "City, State". In a different country it shows "City, State,
     * Country". Empty parts are dropped along with their separator.
     */
    public static String makeSimpleRegion(ProfileBean profileBean) {
        GlobalCityRepository repository = GlobalCityRepository.getInstance();
        CityBean cityBean = repository.getCityById(profileBean.getCity());
        StateBean stateBean = repository.getStatesById(profileBean.getState());
        CountryBean countryBean = repository.getCountryById(profileBean.getCountry());

        String cityInfo = cityBean != null ? cityBean.getName() : "";
        String stateInfo = stateBean != null ? stateBean.getName() : "";
        String countryInfo = (countryBean != null ? countryBean.getName() : "");
        boolean isCityValid = !TextUtils.isEmpty(cityInfo);
        boolean isStateValid = !TextUtils.isEmpty(stateInfo);
        boolean isCountryValid = !TextUtils.isEmpty(countryInfo);

        ProfileBean myProfile = BaseApp.getInstance().getMyProfile();
        String region = "";
        if (myProfile.getCountry() == profileBean.getCountry()) {
            if (myProfile.getState() == profileBean.getState()) {
                if (isCityValid) {
                    region = region + cityInfo;
                } else {
                    region = region + stateInfo;
                }
            } else {
                region = isCityValid ? region + cityInfo : region;
                region = isStateValid ? region + (TextUtils.isEmpty(region) ? stateInfo : ", " + stateInfo) : region;
            }
        } else {
            region = isCityValid ? region + cityInfo : region;
            region = isStateValid ? region + (TextUtils.isEmpty(region) ? stateInfo : ", " + stateInfo) : region;
            region = isCountryValid ? region + (TextUtils.isEmpty(region) ? countryInfo : ", " + countryInfo) : region;
        }
        return region;
    }


    /**
     * Keeps the first two and last two characters around "****": "abcdef" becomes "ab****ef", and
     * "abcd" becomes "ab****cd". Strings of three characters or fewer, empty strings and null are
     * returned unchanged.
     */
    public static String hideInfo(String info){

        return !TextUtils.isEmpty(info) && info.length() > 3 ? info.substring(0,2)+ "****" +info.substring(info.length() -2, info.length()) : info;
    }

    /**
     * True only when Google Play services report ConnectionResult.SUCCESS for the application
     * context.
     */
    public static boolean isGoogleApiSupport() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        return googleAPI.isGooglePlayServicesAvailable(BaseApp.getInstance()) == ConnectionResult.SUCCESS;
    }


    /**
     * Shown only when isShowGold accepts the profile's gold value.
     */
    public static void setGoldIconVisibility(View view, ProfileBean profileBean){
        setGoldIconVisibility(view, profileBean.getGold());
    }
    public static void setGoldIconVisibility(View view, int gold){
        view.setVisibility(isShowGold(gold)? View.VISIBLE: View.GONE);
    }

    public static void setUpgradeBtnVisibility(View view, ProfileBean profileBean){
        setUpgradeBtnVisibility(view, profileBean.getGold());
    }

    /**
     * The inverse of the gold icon's rule with respect to gold: visible when both of the own
     * profile's default-gold configs are 0 and gold is anything other than 1.
     */
    public static void setUpgradeBtnVisibility(View view, int gold){
        ProfileBean profileBean = BaseApp.getInstance().getMyProfile();
        boolean isshow = profileBean.getConfigDefaultGold() == 0 && profileBean.getConfigDefaultAndroidGold() == 0;
        view.setVisibility(isshow && gold != 1?View.VISIBLE: View.GONE);
    }

    /**
     * Returns false without a cached own profile. It is true only when both default-gold configs
     * are 0 and gold equals 1.
     */
    public static boolean isShowGold(int gold){
        ProfileBean profileBean = BaseApp.getInstance().getMyProfile();
        if(profileBean == null) {
            return false;
        }
        boolean isshow = profileBean.getConfigDefaultGold() == 0 && profileBean.getConfigDefaultAndroidGold() == 0;
        return isshow && gold == 1;
    }

    /**
     * True when either default-gold config is non-zero, whatever gold is. Otherwise it is true
     * only for gold equal to 1.
     */
    public static boolean isGold(int gold){
        ProfileBean profileBean = BaseApp.getInstance().getMyProfile();
        boolean isshow = profileBean.getConfigDefaultGold() == 0 && profileBean.getConfigDefaultAndroidGold() == 0;
        return !isshow || gold == 1;
    }

    /**
     * Flag written by the rate dialog's yes button with a limited lifetime. isShowRateUs treats
     * its absence as permission to prompt.
     */
    private static final String CACHE_KEY_FOR_TOAST_RATE = "cache_key_for_toast_rate";

    /**
     * Holds "VC_" plus the last version code for which the rate check ran, so a version change is
     * detected once.
     */
    private static final String CACHE_KEY_FOR_VERSION = "cache_key_for_version";

    /**
     * Maximum number of rate prompts allowed per calendar day for each counter key.
     */
    private static final int MAX_TIME_FOR_RATE_IN_DAY = 2;

    /**
     * Lifetime of the yes-click flag, in days.
     */
    private static final int MAX_DAY_FOR_TOAST_RATE = 10;

    /**
     * The checks short-circuit in this order. The server flag stored by getSystemConfig must exist
     * and differ from "0". Then isShowRateUs, which also records the current version. Then the
     * per-day counter, which is incremented only when the earlier checks pass.
     */
    public static boolean canShowRate(String limitTimeKey, int timeInDay){
        String rateValue = ACache.get(BaseApp.getInstance()).getAsString("cache_key_rate");
        if (rateValue == null || rateValue.equals("0")){
            return false;
        }

        if (!isShowRateUs()){
            return false;
        }

        if (!canShowRateInDay(limitTimeKey, timeInDay)){
            return false;
        }

        return true;
    }

    public static void doRateUs(FragmentManager fgManager, int titleRes, int descriptionRes, boolean hideTitle, RateUsDialog.OnClickListener listener) {
        if (!canShowRate("cache_key_rate_limit_time", MAX_TIME_FOR_RATE_IN_DAY)) {
            return;
        }

        showRateDialog(fgManager, titleRes, descriptionRes, hideTitle, listener);
    }

    public static void showRateDialog(FragmentManager fragmentManager, int titleRes, int descriptionRes, boolean hideTitle, final RateUsDialog.OnClickListener listener){
        // DialogFragment.show commits a fragment transaction, which throws after the state is
        // saved, so the dialog is silently skipped in that case or when the manager is gone.
        if (fragmentManager != null && !fragmentManager.isStateSaved()
                && !fragmentManager.isDestroyed()) {
            RateUsDialog rateUsDialog = RateUsDialog.newInstance(titleRes, descriptionRes, hideTitle);
            rateUsDialog.setListener(getRateUsListener(listener));
            rateUsDialog.show(fragmentManager,"RateUsDialog");
        }
    }

    /**
     * The cache value has the form "millis_count". With no value it stores "now_1" and allows the
     * prompt. On the same day it increments and stores the count even when refusing. On a new day
     * it resets to 1. With timeInDay 2, the first and second calls of a day return true and the
     * third stores "_3" and returns false.
     */
    public static boolean canShowRateInDay(String limitTimeKey, int timeInDay){
        ACache cache = ACache.get(BaseApp.getInstance());
        String rateValue = cache.getAsString(limitTimeKey);

        boolean isNeedToast = true;
        if (TextUtils.isEmpty(rateValue)){
            cache.put(limitTimeKey, System.currentTimeMillis() + "_1");
        }else{
            String []data = rateValue.split("_");
            long time = Long.parseLong(data[0]);
            int cnt = Integer.parseInt(data[1]);
            boolean isToday = DateUtils.isSameDay(time, System.currentTimeMillis());
            if (isToday){
                cnt = cnt + 1;
                cache.put(limitTimeKey, System.currentTimeMillis() + "_" + cnt);

                isNeedToast = cnt <= timeInDay;
            }else{
                cache.put(limitTimeKey, System.currentTimeMillis() + "_1");
            }
        }

        return isNeedToast;
    }

    /**
     * Uses a wrapping listener with no caller callbacks, so a yes click still sets the flag.
     */
    public static void doRateUs(FragmentManager fgManager, int titleRes, int descriptionRes, boolean hideTitle) {
        doRateUs(fgManager, titleRes, descriptionRes, hideTitle, getRateUsListener(null));
    }

    public static void doRateUs(FragmentManager fgManager, int titleRes, int descriptionRes) {
        doRateUs(fgManager, titleRes, descriptionRes, false);
    }

    /**
     *
     * 1. 版本变更时要弹框，
     * 2.每10天间隔弹框
     */
    public static boolean isShowRateUs(){
        // Any mismatch with the stored "VC_" string counts as a new version and is written back
        // immediately, so only the first check after an upgrade sees it as new.
        ACache cache = ACache.get(BaseApp.getInstance());
        String vcStr = cache.getAsString(CACHE_KEY_FOR_VERSION);
        boolean isNeedToast = TextUtils.isEmpty(vcStr) || !vcStr.equals("VC_" + PackageUtils.getVersionCode());

        if (isNeedToast){
            cache.put(CACHE_KEY_FOR_VERSION, "VC_" + PackageUtils.getVersionCode());
        }

        /*封装本地弹框逻辑*/
        String localMaxDay = cache.getAsString(CACHE_KEY_FOR_TOAST_RATE);
        // The result is true after a version change or when the yes-click flag is absent, and
        // false only when the version is unchanged and the flag is present.
        if (isNeedToast){
            return true;
        }else{
            if (TextUtils.isEmpty(localMaxDay)){
                return true;
            }else{
                isNeedToast = false;
            }
        }

        return isNeedToast;
    }


    public static void openMatched(Context context,ProfileBean targetItem) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_profile_bean", targetItem);
        RouteX.getInstance().make(context).build("SwipeMatchActivity").with(bundle).navigation();
    }

    /**
     * Wraps the caller's listener, which may be null, so that the yes click always records the
     * flag read by isShowRateUs before forwarding. The other events are only forwarded.
     */
    public static RateUsDialog.OnClickListener getRateUsListener(final RateUsDialog.OnClickListener listener){
        final ACache cache = ACache.get(BaseApp.getInstance());
        return new RateUsDialog.OnClickListener() {
            @Override
            public void onShow() {
                if (null != listener) {
                    listener.onShow();
                }
            }

            @Override
            public void onYesClick() {
                // The time argument is 10*24*60*60 = 864000, ten days counted in seconds.
                cache.put(CACHE_KEY_FOR_TOAST_RATE, "1", MAX_DAY_FOR_TOAST_RATE * 24 * 60 * 60);//加入10天间隔限制最多弹一次
                if (null != listener) {
                    listener.onYesClick();
                }
            }

            @Override
            public void onCancelClick() {
                if (null != listener) {
                    listener.onCancelClick();
                }
            }

            @Override
            public void onDismiss() {
                if (null != listener) {
                    listener.onDismiss();
                }
            }
        };
    }


    /**
     * Gated only by its own per-day counter key, separate from the dialog's counter, and not by
     * the server flag or version check. It asks Play for review info and launches the in-app
     * review flow only if that request succeeds.
     */
    public  static void doRateUs(final Activity activity){

        if (!canShowRateInDay("cache_key_rate_time_app_store", MAX_TIME_FOR_RATE_IN_DAY)){
            return;
        }

        final ReviewManager reviewManager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> reviewInfoTask = reviewManager.requestReviewFlow();
        reviewInfoTask.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> openReviewUi = reviewManager.launchReviewFlow(activity, reviewInfo);
                openReviewUi.addOnCompleteListener(t -> {

                });
            }
        });
    }

    /**
     * Each flag is read before it is set to "false", so the decision uses the old value. The first
     * call for a user, where the flag is empty, triggers doRateUs, and later calls do not. Example
     * first like: likeFlag and matchFlag are both empty, both are written as "false", and the
     * review flow runs. On the second like both read "false", so it does not run. Without a cached
     * profile both flags stay "", and every call reaches doRateUs, which is still limited per day.
     */
    public static void doRateUsWhenLike(boolean isLike, boolean isMatched , Activity activity, ProfileBean targetItem) {
        String likeFlag = "";
        String matchFlag = "";

        ProfileBean profileBean = BaseApp.getInstance().getMyProfile();
        if (null != profileBean) {
            ACache aCache = ACache.get(BaseApp.getInstance(), "cache_key_rate_like__" + profileBean.getId());
            likeFlag = aCache.getAsString("cache_key_rate_like_");
            if (TextUtils.isEmpty(likeFlag) || likeFlag.equals("true")) {
                aCache.put("cache_key_rate_like_", "false");
            }
        }
        if (isLike) {
            if (isMatched) {
                openMatched(activity,targetItem);
            }

            if (null != profileBean) {
                // The match flag is read and set on every like, whether or not isMatched is true.
                ACache aCache = ACache.get(BaseApp.getInstance(), "cache_key_rate_match_" + profileBean.getId());
                matchFlag = aCache.getAsString("cache_key_rate_match");
                if (TextUtils.isEmpty(matchFlag) || matchFlag.equals("true")) {
                    aCache.put("cache_key_rate_match", "false");
                }
            }
            if (TextUtils.isEmpty(likeFlag) || likeFlag.equals("true") || TextUtils.isEmpty(matchFlag) || matchFlag.equals("true")) {
                doRateUs(activity);
            }
        } else {
            if (TextUtils.isEmpty(likeFlag) || likeFlag.equals("true")) {
                doRateUs(activity);
            }
        }
    }



    /**
     * Builds the store address by formatting a string resource with the app's package name and
     * opens it with ACTION_VIEW. info must resolve to an activity that handles it.
     */
    public static void openPlayStore(Activity activity) {
        Uri uri = Uri.parse(ViewUtils.getString(R.string.url_google_play_app,
                BaseApp.getInstance().getPackageName()));

        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setData(uri);
        activity.startActivity(i);
    }


    /**
     * Applies a normal blur with radius 8 across the whole text. info must be non-null.
     */
    public static SpannableString makeInfoFilterSpan(String info){
        SpannableString spannableString = new SpannableString(info);
        MaskFilterSpan span = new MaskFilterSpan(new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL));
        spannableString.setSpan(span, 0, info.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    //cache_app_random 用于存储随机密码
    public static String makeRandomStr() {
        String randomStr = "";
        // Returns "" when there is no app instance or package name. On an exception it returns
        // whatever value had been found before the failure.
        if (BaseApp.getInstance() == null || TextUtils.isEmpty(PackageUtils.getPackageName())) return randomStr;
        try {
            ACache aCache = ACache.get(BaseApp.getInstance(), PackageUtils.getPackageName());
            //1. 从外存中拉取
            randomStr = RandomCacheUtils.getCachedFile();
            if (TextUtils.isEmpty(randomStr)){
                //2.从本地缓存中拉取
                randomStr = aCache.getAsString("cache_app_random");
                if (TextUtils.isEmpty(randomStr)) {
                    //3.生成新的随机密码
                    randomStr = PackageUtils.getPackageName().hashCode() + "-" + UUID.randomUUID();
                }
            }
            //同时写到本地缓存中
            aCache.put("cache_app_random", randomStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return randomStr;
    }

    /**
     * Matches processes by a case-insensitive comparison with the package name and needs one of
     * them to report IMPORTANCE_FOREGROUND. A null process list counts as not foreground.
     */
    public static boolean isRunningForeground() {
        ActivityManager am = (ActivityManager) BaseApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        if (null == runningProcesses) return false;

        String packageName = BaseApp.getInstance().getApplicationInfo().packageName;
        for (ActivityManager.RunningAppProcessInfo appProcess : runningProcesses) {
            if (packageName.equalsIgnoreCase(appProcess.processName)) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getCurrentActivityName(){
        ActivityManager am=(ActivityManager)BaseApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        // Takes the top activity of the first running task, so it expects getRunningTasks to
        // return at least one entry.
        ComponentName info=am.getRunningTasks(1).get(0).topActivity;
        return info.getShortClassName();
    }

    /**
     * Stores the value of the first config entry under "cache_key_rate", the key canShowRate
     * checks. No error handler is overridden, so a failed request keeps the previously cached
     * value.
     */
    public static void getSystemConfig(){
        RestClient.getAppConfig()
                .enqueue(new OKHttpCallBack<AppConfigResBean>() {
                    @Override
                    public void onSuccess(Call<AppConfigResBean> call, AppConfigResBean resp) {
                        AppConfigResBean.ConfigBean configBean = resp.getData().get(0);
                        ACache.get(BaseApp.getInstance()).put("cache_key_rate", configBean.getConfigValue());
                    }
                });
    }
}
