/*
 * Collects a nickname and an optional avatar in the last registration step, then submits the
 * registration and opens the main screen. initUI sets up the username field, refills the nickname
 * and photo from the RegisterBean singleton, and subscribes this activity to the bus. A chosen
 * photo comes back through onPhotoUploaded, which stores photoImageUrl and redraws the avatar.
 * Saving, from the button or the keyboard's Done action, checks the nickname, writes it and the
 * photo path into RegisterBean, and calls doHttpRegister. A successful response caches the
 * profile, connects messaging and navigates onward, and onDestroy drops the bus subscription that
 * initUI made.
 */
package com.calralin.christiandating.basic.sign;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.calralin.christiandating.R;
import com.facebook.drawee.interfaces.DraweeController;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.isseiaoki.simplecropview.CropImageView;
import com.ixrovio.dating.basic.http.HttpApiClient;
import com.ixrovio.dating.basic.sign.SignPhotoActivity;
import com.ixrovio.dating.basic.sign.utils.SignUtils;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.ExitApplication;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.dialog.UploadPhotoDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.manager.IMessageManager;
import com.ixrovio.library.model.BaseBean;
import com.ixrovio.library.model.LoginResBean;
import com.ixrovio.library.model.RegisterBean;
import com.ixrovio.library.route.RouteM;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.PhotoUploadSuccessEvent;
import com.ixrovio.library.utils.Md5Utils;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ScreenUtils;
import com.ixrovio.library.utils.StringUtils;
import com.ixrovio.library.utils.ViewUtils;

import retrofit2.Call;

/**
 * 注册的第5步:上传头像
 */
@Layout(layout = "activity_upload_photo", hasToolBar = false)
public class SignPhotoActivityApp extends SignPhotoActivity implements TextView.OnEditorActionListener {
    @BindView
    private EditText etUsername;
    @BindView
    private TextView tvPrompt;
    @BindView
    private TextView tvTitle;

    /**
     * Created in initUI, shown while the register request runs and dismissed in both its success
     * and its error callback.
     */
    private CustomProgressDialog loadingDialog;

    /**
     * Holds whether the field has any text; once it does, the error prompt is hidden again.
     */
    private boolean isUserNameRight;
    private InputFilter userNameFilter = SignUtils.makeUsernameFilter();
    /**
     * Maximum nickname length, read from resources and used as a LengthFilter after the username
     * filter.
     */
    private int userNameMaxLen = ViewUtils.getInteger(R.integer.register_user_name_limit);

    /**
     * Registration data gathered across the earlier steps; the nickname and photo path are written
     * into it before the request is sent.
     */
    private RegisterBean mRegisterBean = RegisterBean.getInstance();

    @Override
    protected void initUI(Bundle savedInstanceState) {
        tvTitle.setText(R.string.label_account_more);

        // Both filters run on every edit: SignUtils' username filter first, then the length cap.
        etUsername.setFilters(new InputFilter[]{userNameFilter, new InputFilter.LengthFilter(userNameMaxLen)});
        etUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When StringFilterNumAndChar changes the text, the result is written back and the
                // cursor moved to the end; setText fires this listener again with text that
                // already passes, so the rewrite stops after one round.
                String str = s.toString();
                String newString = StringUtils.StringFilterNumAndChar(str);
                if (!str.equals(newString)) {
                    etUsername.setText(newString);
                    etUsername.setSelection(newString.length());
                }
                isUserNameRight = !TextUtils.isEmpty(str);
                if (isUserNameRight) {
                    tvPrompt.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etUsername.setOnEditorActionListener(this);

        RegisterBean bean = RegisterBean.getInstance();
        // Refills the nickname if the user has already been through this step.
        if (!TextUtils.isEmpty(bean.getNickname())) {
            etUsername.setText(bean.getNickname());
        }

        //是否要显示用户的头像
        if (!TextUtils.isEmpty(bean.getMainPhoto())) {
            photoImageUrl = bean.getMainPhoto();
            // Waits for the first layout pass before setPhoto builds the image controller; the
            // listener removes itself so it runs only once.
            ivAvatar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ivAvatar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    setPhoto();
                }
            });
        }
        loadingDialog = new CustomProgressDialog(mContext);
        // The check keeps the activity from being registered on the bus twice.
        if (!BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().register(this);
        }
    }

    @OnClick(ids = "ivHomeIndicate")
    public void onHomeClick(View view) {
        // isFastClick drops quick repeated taps.
        if (ViewUtils.isFastClick()) return;
        finish();
    }

    @OnClick(ids = {"mPhotoLayout", "ivPhotoHolder", "ivAvatar"})
    @Override
    public void onClick(View view) {
        if (ViewUtils.isFastClick()) return;
        Bundle bundle = new Bundle();
        // Upload type 6 tags uploads from this dialog; onPhotoUploaded acts only on events that
        // carry 6.
        bundle.putInt("upload_type", 6);
        bundle.putSerializable("arg_crop_mode", CropImageView.CropMode.SQUARE);
        UploadPhotoDialog dialog = UploadPhotoDialog.newInstance(bundle);
        dialog.show(getSupportFragmentManager(), "UploadPhotoDialog");
    }

    @OnClick(ids = "btnSave")
    public void onSaveClick(View view) {
        if (ViewUtils.isFastClick()) return;
        //图片
        if (!TextUtils.isEmpty(photoImageUrl)) {
            mRegisterBean.setMainPhoto(photoImageUrl);
        }
        //昵称
        String username = etUsername.getText().toString();
        // A null or empty result from checkUserName means the name is valid; any other text is an
        // error message that is shown in tvPrompt and stops the save.
        String error = SignUtils.checkUserName(username);
        if (!TextUtils.isEmpty(error)) {
            tvPrompt.setVisibility(View.VISIBLE);
            tvPrompt.setText(error);
            return;
        }
        mRegisterBean.setNickname(username);
        //提交注册
        doHttpRegister();
    }

    private void doHttpRegister() {
        //信息展示
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        //注册
        HttpApiClient.register().enqueue(new OKHttpCallBack<LoginResBean>() {
            @Override
            public void onSuccess(Call<LoginResBean> call, LoginResBean bean) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // Stores the registration email under cache_key_username in the app-wide ACache.
                ACache.get(BaseApp.getInstance()).put("cache_key_username", mRegisterBean.getEmail());

                //1.保存用户的信息
                bean.getUser().setToken(bean.getToken());
                if (!TextUtils.isEmpty(photoImageUrl)) bean.getUser().setMainPhoto("file:///" + photoImageUrl);
                bean.getUser().setDomainID(bean.getDomainID());
                bean.getUser().setImDomain(bean.getImDomain());
                bean.getUser().setConfigDefaultGold(bean.getConfigDefaultGold());
                bean.getUser().setConfigDefaultAndroidGold(bean.getConfigDefaultAndroidGold());
                bean.getUser().setPassword(Md5Utils.getMD5(mRegisterBean.getPassword())); // 密码的md5
                bean.getUser().setRandomStr(mRegisterBean.getPassword());
                // This must stay after the lines above, because they read the password from
                // RegisterBean before it is cleared.
                RegisterBean.clear();

                // 存储信息
                BaseApp.getInstance().cacheMyProfile(bean.getUser());

                // 对接信息服务器
                IMessageManager manager = (IMessageManager) RouteM.get("MessageManagerImp");
                // When the lookup yields null, the messaging connection is skipped and
                // registration still goes on.
                if (manager != null) {
                    manager.connectServer();
                }

                //直接跳转到主页面
                Bundle bundle = new Bundle();
                if (!TextUtils.isEmpty(photoImageUrl)) bundle.putString("extra_user_photo", "file:///" + photoImageUrl);
                RouteX.getInstance().make(mContext).build("MainActivity").with(bundle).navigation();
                // Runs only after navigation to MainActivity has been started.
                ExitApplication.getInstance().exit();
            }

            @Override
            public void onError(BaseBean bean) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // An error without a message leaves the prompt as it was; the dialog has already
                // been dismissed.
                if (bean != null && !TextUtils.isEmpty(bean.getErrorMsg())) {
                    tvPrompt.setVisibility(View.VISIBLE);
                    tvPrompt.setText(bean.getErrorMsg());
                }
            }
        });
    }

    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onPhotoUploaded(PhotoUploadSuccessEvent event) {
        // Events with no picture URL are ignored.
        if (event == null || TextUtils.isEmpty(event.pictureUrl)) {
            return;
        }

        //更新头像
        if (event.uploadType == 6) {
            photoImageUrl = event.pictureUrl;
            setPhoto();
        }
    }

    private void setPhoto() {
        //更新头像
        DraweeController controller = PhotoLoaderUtils.getDraweeController(ivAvatar, Uri.parse("file:///" + photoImageUrl));
        // Without a controller the old image stays, but the placeholder is still swapped for
        // ivAvatar below.
        if (controller != null) {
            ivAvatar.setController(controller);
        }
        ivPhotoHolder.setVisibility(View.GONE);
        ivAvatar.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through onHomeClick so that it shares the fast-click guard; returning true
        // consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onHomeClick(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration done in initUI.
        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done on the keyboard hides it and runs the same save path as the button; returning false
        // leaves the editor's default handling in place.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            ScreenUtils.closeInputMethod(mActivity);
            onSaveClick(null);
        }
        return false;
    }
}
