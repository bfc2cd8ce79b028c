/*
 * Chat screen that adds voice messages, a free-message offer after returning from the payment
 * page, and a daily rate-us prompt on top of the shared ChatActivity. Tapping the voice button
 * asks for the microphone and then toggles between the text box and a press-to-talk area. Holding
 * that area drives one AudioRecorderDialog created in initUI, whose callback sends recordings of
 * two seconds or more as audio messages. showUpgrade sets the inherited isOpenBilling flag before
 * opening the payment page, and onResume consumes it to maybe show FreeMsgDialog. Accepting that
 * dialog stamps a cache key that sendMsgSuccess later checks and clears before deciding on the
 * rate dialog.
 */
package com.calralin.christiandating.message;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.calralin.christiandating.R;
import com.calralin.christiandating.message.dialog.AudioRecorderDialog;
import com.calralin.christiandating.message.dialog.FreeMsgDialog;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.ixrovio.dating.message.ChatActivity;
import com.ixrovio.dating.message.xmpp.MessageType;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.manager.IPaymentManager;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.route.RouteM;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.route.UpgradePageM;
import com.ixrovio.library.rxbus.event.OnImgTakeSuccessEvent;
import com.ixrovio.library.rxbus.event.RateUsEvent;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.DateUtils;
import com.ixrovio.library.utils.InputMethodUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.util.List;

@Layout(layout = "activity_chat")
public class ChatActivityApp extends ChatActivity implements AudioRecorderDialog.OnAudioRecordedListener {
    /**
     * Milliseconds, compared with the dialog's tick count, which grows in whole seconds; a value
     * of 2000 needs at least two timer ticks.
     */
    public static final long DEFAULT_MIN_RECORD_TIME = 2000L;
    /**
     * ACache key holding the time the rate dialog last appeared after a message, so sendMsgSuccess
     * shows it at most once per calendar day.
     */
    public static final String CACHE_KEY_MSG_SUCCESS = "cache_key_msg_success";

    @BindView
    protected ImageView btnVoice;

    @BindView
    protected View tvTypeVoiced;

    @Override
    public void initUI(Bundle savedInstanceState) {
        super.initUI(savedInstanceState);

        // A gold value of exactly 1 puts the gold icon beside the centre title; any other value
        // leaves the title as the parent set it.
        if (mProfileBean.getGold() == 1) {
            setCenterTitleDrawable(null, ViewUtils.getDrawable(R.drawable.ic_gold));
        }
        // One dialog is built per activity and reused for every press; its show and dismiss guards
        // keep a repeated down or up from restarting or double-ending a recording.
        AudioRecorderDialog dialog = new AudioRecorderDialog(mContext).builder();
        dialog.setOnAudioRecordedListener(this);
        // The down/move/up sequence drives the recorder. Down shows the dialog and starts
        // recording. Move tracks the finger over the cancel icon. Up, or a gesture cancelled by
        // the system, dismisses the dialog, which either delivers or deletes the file. Returning
        // true consumes the down so move and up keep arriving.
        tvTypeVoiced.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    dialog.show();
                    break;
                case MotionEvent.ACTION_MOVE:
                    dialog.onTouchMove(event.getRawX(), event.getRawY());
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dialog.dismiss();
                    break;
            }
            return true;
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ProfileBean profileBean = BaseApp.getInstance().getMyProfile();
        // isOpenBilling is only set by showUpgrade in this class, so this runs on the first resume
        // after the payment page. Clearing the flag before the canShowRate gate means a gated
        // resume does not retry on the next one, while a null profile or gold above zero leaves
        // the flag set.
        if (isOpenBilling && profileBean != null && profileBean.getGold() <= 0) {
            isOpenBilling = false;
            if (!AppUtils.canShowRate("cache_key_free_msg", 1)) {
                return;
            }
            FreeMsgDialog freeMsgDialog = FreeMsgDialog.newInstance();
            // Accepting the offer stamps today's popup marker, which sendMsgSuccess later uses,
            // then resets the inherited errorCode and reloads the profile.
            freeMsgDialog.setListener(() -> {
                cacheOpenBilling();
                errorCode = 0L;
                httpGetProfile();
            });
            freeMsgDialog.show(getSupportFragmentManager(), "FreeMsgDialog");
        }
    }

    /**
     * Leaves cache_key_pop_free_msg holding a timestamp from today: a missing value or one from an
     * earlier day is replaced by now, while an existing same-day value keeps its earlier time.
     */
    private void cacheOpenBilling() {
        ACache aCache = ACache.get(BaseApp.getInstance());
        String popTime = aCache.getAsString("cache_key_pop_free_msg");
        if (TextUtils.isEmpty(popTime)) {
            aCache.put("cache_key_pop_free_msg", "" + System.currentTimeMillis());
        } else {
            if (!DateUtils.isSameDay(Long.parseLong(popTime), System.currentTimeMillis())) {
                aCache.put("cache_key_pop_free_msg", "" + System.currentTimeMillis());
            }
        }
    }

    @Override
    public void sendMsgSuccess() {
        ACache aCache = ACache.get(BaseApp.getInstance());
        String popTime = aCache.getAsString("cache_key_pop_free_msg");
        boolean poppedToday = false;
        // Only a marker from today counts; an older marker is neither acted on nor removed here.
        if (!TextUtils.isEmpty(popTime)
                && DateUtils.isSameDay(Long.parseLong(popTime), System.currentTimeMillis())) {
            poppedToday = true;
        }
        if (!poppedToday) {
            return;
        }
        //当天弹出过免费消息弹窗后发送成功，清除弹出标记
        aCache.remove("cache_key_pop_free_msg");

        // The marker is removed before the gold check, so the first send after each popup consumes
        // it even when the user now has gold and no dialog follows.
        ProfileBean profileBean = BaseApp.getInstance().getMyProfile();
        if (profileBean == null || profileBean.getGold() > 0) {
            return;
        }
        //每天弹出一次
        String lastRateTime = aCache.getAsString(CACHE_KEY_MSG_SUCCESS);
        // Example: the last stamp is from yesterday, so it is overwritten with now and the dialog
        // shows; a second popup and send later the same day finds today's stamp and stays silent.
        boolean showRate = true;
        if (TextUtils.isEmpty(lastRateTime)) {
            aCache.put(CACHE_KEY_MSG_SUCCESS, "" + System.currentTimeMillis());
        } else {
            if (DateUtils.isSameDay(Long.parseLong(lastRateTime), System.currentTimeMillis())) {
                showRate = false;
            } else {
                aCache.put(CACHE_KEY_MSG_SUCCESS, "" + System.currentTimeMillis());
            }
        }
        if (showRate) {
            AppUtils.showRateDialog(getSupportFragmentManager(),
                    R.string.label_rate_us_msg_title, R.string.label_rate_us_msg_desc, false, null);
        }
    }

    @OnClick(ids = {"btnVoice"})
    public void onAudioClick(View v) {
        // Fast clicks are dropped, and canTypeMsg from the parent can block the toggle before any
        // permission request is made.
        if (ViewUtils.isFastClick()) {
            return;
        }
        if (!canTypeMsg()) {
            return;
        }
        XXPermissions.with(mContext)
                .permission(Manifest.permission.RECORD_AUDIO)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // With only part of the request granted nothing changes; the mode toggles
                        // only when every requested permission is granted.
                        if (!all) {
                            return;
                        }
                        onPermissionGranted();
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // A permanent denial opens the system permission page for the app; an
                        // ordinary denial is only logged.
                        if (never) {
                            XXPermissions.startPermissionActivity(mContext, permissions);
                        } else {
                            Log.i("Voice Test", "获取录音和日历权限失败");
                        }
                    }
                });
    }

    /**
     * Flips between the two input modes on each granted tap. isShown is true only when the
     * press-to-talk area and all its ancestors are visible, and the button icon switches to point
     * at the mode the next tap would open.
     */
    private void onPermissionGranted() {
        if (tvTypeVoiced.isShown()) {
            btnVoice.setImageResource(R.drawable.ic_msg_send_voice);
            tvTypeVoiced.setVisibility(View.GONE);

            inputEditText.setVisibility(View.VISIBLE);
        } else {
            btnVoice.setImageResource(R.drawable.ic_msg_send_txt);
            tvTypeVoiced.setVisibility(View.VISIBLE);

            inputEditText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAudioRecorded(String audioFilePath, int recordTotalTime) {
        // recordTotalTime counts timer ticks of 1000 each, the first at the moment recording
        // starts, so that first tick alone gives 1000 and a second tick is needed to reach 2000
        // and pass.
        if (recordTotalTime < DEFAULT_MIN_RECORD_TIME) {//小于录音时间
            ToastUtils.textToast(R.string.tips_msg_too_short, ToastUtils.TOAST_LEVEL_FAIL);
            return;
        }
        // The duration goes out in whole seconds; since the total is a multiple of 1000, 5000
        // becomes exactly 5.
        mChatPresent.sendMessage(audioFilePath, MessageType.AUDIO, recordTotalTime / 1000);
    }

    @Override
    public void showUpgrade(int upgradeStatus) {
        // Nothing happens unless the upgrade page is enabled for this screen, and only status 0
        // opens payment.
        if (!UpgradePageM.getInstance().isShowUpgrade("ChatActivity")) {
            return;
        }
        if (upgradeStatus == 0) {
            // Setting isOpenBilling here is what lets onResume offer the free message after the
            // user comes back.
            isOpenBilling = true;
            InputMethodUtils.hideSoftKeyboardIfShow(mActivity);
            IPaymentManager paymentManager = (IPaymentManager) RouteM.get("PaymentManagerImp");
            // With no payment manager registered under that route name, the carousel starts at
            // index 0.
            int index = paymentManager != null ? paymentManager.getPrivilegeCarouselIndexMsg() : 0;
            Bundle bundle = new Bundle();
            bundle.putInt("extra_ad_index", index);
            RouteX.getInstance().make(mContext)
                    .build("PaymentActivity").with(bundle).navigation();
        }
    }

    @Override
    @Subscribe
    public void onPhotoUploaded(OnImgTakeSuccessEvent onImgTakeSuccessEvent) {
        super.onPhotoUploaded(onImgTakeSuccessEvent);
    }

    @Override
    @Subscribe
    public void onRateUsEvent(RateUsEvent rateUsEvent) {
        super.onRateUsEvent(rateUsEvent);
    }
}
