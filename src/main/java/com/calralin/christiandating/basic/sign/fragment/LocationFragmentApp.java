/*
 * Gathers the email, password and region for registration. Email and password are checked as the
 * user types, to hide the prompt, and checked again in canContinue through SignUtils. The region
 * comes from the cached RegisterBean, from RegionPickActivity through an OnRegionPickedEvent on
 * the bus, or from the base class calling onGotAddress. In the bean, -1 ids mean "not picked", and
 * clearLocation restores them before each new address is written, so fields from an earlier pick
 * never linger. The password field's Next action opens the region picker when nothing is picked
 * yet.
 */
package com.calralin.christiandating.basic.sign.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.calralin.christiandating.R;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.ixrovio.dating.basic.sign.fragment.LocationFragment;
import com.ixrovio.dating.basic.sign.utils.SignUtils;
import com.ixrovio.dating.basic.utils.CustomPTM;
import com.ixrovio.library.app.RegionPickActivity;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.rxbus.event.OnRegionPickedEvent;
import com.ixrovio.library.utils.ScreenUtils;
import com.ixrovio.library.utils.StringUtils;
import com.ixrovio.library.utils.ViewUtils;

/**
 * Description: 设置个人地址
 */
@Layout(layout = "fragment_register_location")
public class LocationFragmentApp extends LocationFragment implements TextView.OnEditorActionListener {
    //ui
    @BindView
    private TextView tvPrompt;
    @BindView
    private TextView tvRegion;
    @BindView
    private EditText etEmail;
    @BindView
    private EditText etPassword;

    //data
    private boolean isEmailRight;
    /**
     * isEmailRight and isPasswordNone are set by both the text watchers and canContinue.
     * canContinue's result combines them with the region check.
     */
    private boolean isPasswordNone;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 邮箱规则监听
        new CustomTextWatcher(etEmail, CustomTextWatcher.TYPE_EMAIL);

        // 密码不能为空监听
        new CustomTextWatcher(etPassword, CustomTextWatcher.TYPE_PASSWORD);

        // 初始化密码控件
        etPassword.setTransformationMethod(new CustomPTM());
        // This fragment handles the password IME action, so Next on the password field goes to
        // onEditorAction below.
        etPassword.setOnEditorActionListener(LocationFragmentApp.this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 位置信息的初始化，去其他页面回退回来以后，回显之前填写的数据
     * @return 是否需要自动获取位置信息
     */
    @Override
    public boolean initLocationWithCache() {
        // Returns true, asking for automatic location, only when the bean has no city, state or
        // country name. The email is restored either way.
        boolean needLocation = true;
        String location = "";

        if (!TextUtils.isEmpty(registerBean.getEmail())) {
            etEmail.setText(registerBean.getEmail());
        }

        if (!TextUtils.isEmpty(registerBean.getCityName())) {
            location += registerBean.getCityName();
            needLocation = false;
        }

        if (!TextUtils.isEmpty(registerBean.getStateName())) {
            // Parts join in city, state, country order, with ", " only between parts that are
            // present. Example: with only state and country set, the label becomes "State,
            // Country".
            location += TextUtils.isEmpty(location) ? registerBean.getStateName() : (", " + registerBean.getStateName());
            needLocation = false;
        }

        if (!TextUtils.isEmpty(registerBean.getCountryName())) {
            location += TextUtils.isEmpty(location) ? registerBean.getCountryName() : (", " + registerBean.getCountryName());
            needLocation = false;
        }

        if (!TextUtils.isEmpty(location)) {
            tvRegion.setText(location);
        }

        return needLocation;
    }

    @Override
    @OnClick(ids = "tvRegion")
    public void onClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        openRegionPick();
    }

    /**
     * 打开国家、州、地址选择页面
     */
    private void openRegionPick() {
        Intent intent = new Intent(mContext, RegionPickActivity.class);
        // The current mLocationBean is passed so the picker can start from it. The result arrives
        // through OnRegionPicked, not as an activity result.
        intent.putExtra("extra_location_bean", mLocationBean);
        startActivity(intent);
    }

    @Override
    protected void onGotAddress() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        // Wipes all ids, names and the label first. A new address with no state or city then
        // leaves those at -1 and empty instead of keeping the old pick's values.
        clearLocation();

        // A country id of -1 means no usable address. In that case the bean stays cleared and the
        // prompt is left as it is. Latitude and longitude are written only on this path.
        if (mLocationBean != null && -1L != mLocationBean.getCountryId()) {
            tvPrompt.setVisibility(View.INVISIBLE);
            registerBean.setLatitude(mLocationBean.getLatitude());
            registerBean.setLongitude(mLocationBean.getLongitude());

            registerBean.setCountryId(mLocationBean.getCountryId());
            registerBean.setCountryName(mLocationBean.getCountryName());

            String location = mLocationBean.getCountryName();

            if (mLocationBean.getStateId() != -1L) {
                registerBean.setStateId(mLocationBean.getStateId());
                registerBean.setStateName(mLocationBean.getStateName());
                // The label is built outward from the country. With state and city present it ends
                // as "City, State, Country", the same order initLocationWithCache uses.
                location = mLocationBean.getStateName() + ", " + location;
            }

            if (mLocationBean.getCityId() != -1L) {
                registerBean.setCityId(mLocationBean.getCityId());
                registerBean.setCityName(mLocationBean.getCityName());
                location = mLocationBean.getCityName() + ", " + location;
            }

            if (!TextUtils.isEmpty(location)) {
                tvRegion.setText(location);
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            ScreenUtils.closeInputMethod(mActivity);
            // After the keyboard closes, the picker opens only when the country, state and city
            // ids are all -1.
            if (-1L == registerBean.getCountryId() && -1L == registerBean.getStateId() && -1L == registerBean.getCityId()) {
                openRegionPick();
            }
        }
        // Returning false leaves the default handling of the action in place.
        return false;
    }

    @Override
    protected void clearLocation() {
        registerBean.setCountryId(-1L);
        registerBean.setCountryName("");
        registerBean.setStateId(-1L);
        registerBean.setStateName("");
        registerBean.setCityId(-1L);
        registerBean.setCityName("");
        tvRegion.setText("");
    }

    @Override
    @Subscribe
    public void OnRegionPicked(OnRegionPickedEvent event) {
        if (event == null || event.locationBean == null) {
            return;
        }

        // Events without a bean are ignored earlier, so a null pick never clears the current
        // address.
        mLocationBean = event.locationBean;
        onGotAddress();
    }

    @Override
    public boolean canContinue() {
        String email = etEmail.getText().toString();
        // An empty result from SignUtils.checkEmail means the email is valid. Any other text is
        // shown as the error.
        String error = SignUtils.checkEmail(email);
        if (TextUtils.isEmpty(error)) {
            isEmailRight = true;
            registerBean.setEmail(email);
        } else {
            isEmailRight = false;
            tvPrompt.setVisibility(View.VISIBLE);
            tvPrompt.setText(error);
            return false;
        }

        String password = etPassword.getText().toString();
        // The email is checked first, so a bad password is reported only once the email passes.
        // The password is saved to the bean only when it is valid.
        error = SignUtils.checkPassword(password);
        if (!TextUtils.isEmpty(error)) {
            tvPrompt.setVisibility(View.VISIBLE);
            tvPrompt.setText(error);
            isPasswordNone = true;
            return false;
        } else {
            isPasswordNone = false;
            registerBean.setPassword(password);
        }

        boolean isPicked = true;
        // The region counts as missing only if all three ids are -1, so a country alone is enough.
        // Unlike the earlier checks, this one shows its prompt without returning at once.
        if (-1L == registerBean.getCountryId()
                && -1L == registerBean.getStateId()
                && -1L == registerBean.getCityId()) {
            isPicked = false;
            tvPrompt.setVisibility(View.VISIBLE);
            tvPrompt.setText(ViewUtils.getString(R.string.tips_param_request, ViewUtils.getString(R.string.tips_location_request)));
        }
        // Both earlier checks have passed by this point, so isEmailRight is true and
        // isPasswordNone is false, and the result reduces to isPicked.
        return isEmailRight && !isPasswordNone && isPicked;
    }

    /**
     * Each instance attaches one TextWatcher to its field. The instance itself is not kept; only
     * the listener it registers stays on the field.
     */
    protected class CustomTextWatcher {
        static final int TYPE_PASSWORD = 0x02;

        public static final int TYPE_EMAIL = 0x00;

        public CustomTextWatcher(EditText editText, final int type) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String temp = s.toString();
                    if (type == TYPE_EMAIL) {
                        // When StringUtils.StringFilterNameSpace changes the text, the filtered
                        // string is written back into etEmail.
                        String rightStr = StringUtils.StringFilterNameSpace(temp);
                        if (!temp.equals(rightStr)) {
                            etEmail.setText(rightStr);
                        }
                        // Here isEmailRight only means the field is non-empty. The format is
                        // checked later in canContinue.
                        isEmailRight = !TextUtils.isEmpty(s.toString());
                        if (isEmailRight) {
                            tvPrompt.setVisibility(View.INVISIBLE);
                        }
                    } else if (TYPE_PASSWORD == type) {
                        // Hides the prompt whenever the password becomes non-empty, even if the
                        // prompt was showing an email or region error.
                        isPasswordNone = TextUtils.isEmpty(temp);
                        if (!isPasswordNone) {
                            tvPrompt.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

    }
}
