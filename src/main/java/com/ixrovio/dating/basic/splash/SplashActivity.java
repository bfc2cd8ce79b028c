/*
 * Entry screen. It loads the system config first. If an own profile is cached, it connects the
 * message service and goes straight to the main page. Otherwise it prefills the last signed-in
 * email and waits for Join, which opens the sign-up, or Sign In, which posts the email and
 * password to the login call. After a successful login it caches the returned user as the own
 * profile, connects messages and opens the main page.
 */
package com.ixrovio.dating.basic.splash;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrovio.dating.basic.R;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.manager.IMessageManager;
import com.ixrovio.library.model.BaseBean;
import com.ixrovio.library.model.LoginResBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.route.RouteM;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.Md5Utils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * The start: a signed-in user goes straight to the main page; others join or sign in with
 * email and password.
 */
@Layout(layout = "activity_splash", hasToolBar = false)
public class SplashActivity extends PluginManagerActivity {

    @BindView
    private EditText etEmail;
    @BindView
    private EditText etPassword;
    @BindView
    private TextView tvPrompt;

    @Override
    protected void initUI(Bundle savedInstanceState) {
        AppUtils.getSystemConfig();
        // A cached profile means a session already exists, so the form is skipped and this
        // activity closes in openMain.
        if (BaseApp.getInstance().getMyProfile() != null) {
            connectMessages();
            openMain();
            return;
        }
        // Prefills the email saved by the last successful sign-in.
        etEmail.setText(ACache.get(BaseApp.getInstance()).getAsString("cache_key_username"));
    }

    @OnClick(ids = "btnJoin")
    public void onJoinClick(View view) {
        RouteX.getInstance().make(mContext).build("SignUpActivity").navigation();
    }

    @OnClick(ids = "btnSignIn")
    public void onSignInClick(View view) {
        // Only the email is trimmed; the password is sent exactly as typed.
        final String email = etEmail.getText().toString().trim();
        final String password = etPassword.getText().toString();
        // Both fields must be filled before any request goes out. The prompt stays visible until
        // another message replaces it.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            showPrompt(getString(R.string.tips_splash_sign_in));
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        RestClient.login(params).enqueue(new OKHttpCallBack<LoginResBean>() {
            @Override
            public void onSuccess(Call<LoginResBean> call, LoginResBean bean) {
                // The login reply keeps the user apart from the session data, so the token,
                // domains and default gold settings are copied onto the profile before it is
                // cached.
                ACache.get(BaseApp.getInstance()).put("cache_key_username", email);
                ProfileBean user = bean.getUser();
                user.setToken(bean.getToken());
                user.setDomainID(bean.getDomainID());
                user.setImDomain(bean.getImDomain());
                user.setConfigDefaultGold(bean.getConfigDefaultGold());
                user.setConfigDefaultAndroidGold(bean.getConfigDefaultAndroidGold());
                user.setPassword(Md5Utils.getMD5(password));
                user.setRandomStr(password);
                // The profile is cached first so that it is in place before messages connect and
                // the main page opens.
                BaseApp.getInstance().cacheMyProfile(user);
                connectMessages();
                openMain();
            }

            @Override
            public void onError(BaseBean bean) {
                // Shows the server's error text; a failed login leaves the user on this screen.
                showPrompt(bean.getErrorMsg());
            }
        });
    }

    private void connectMessages() {
        IMessageManager manager = (IMessageManager) RouteM.get("MessageManagerImp");
        // Without a registered message manager route, the connection is skipped.
        if (manager != null) {
            manager.connectServer();
        }
    }

    private void showPrompt(String text) {
        tvPrompt.setVisibility(View.VISIBLE);
        tvPrompt.setText(text);
    }

    private void openMain() {
        RouteX.getInstance().make(mContext).build("MainActivity").navigation();
        finish();
    }
}
