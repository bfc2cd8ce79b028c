/*
 * Hosts the registration steps, putting each step's fragment into mContainerLayout and showing
 * progress in tvTips. Tabs 0 and 1 go through the parent's openPage, tab 2 shows
 * OtherInfoFragment, and tab 3 shows AccountFragment. Tab 4 starts SignPhotoActivity instead of
 * showing a fragment. Both onContinuePressed and a step change of 4 advance currentTab, capped at
 * 4, and reopen the page.
 */
package com.calralin.christiandating.basic.sign;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.calralin.christiandating.R;
import com.calralin.christiandating.basic.sign.fragment.OtherInfoFragment;
import com.ixrovio.dating.basic.sign.SignUpActivity;
import com.ixrovio.dating.basic.sign.fragment.AccountFragment;
import com.ixrovio.dating.basic.sign.listener.OnChangeStepListener;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.route.RouteM;
import com.ixrovio.library.route.RouteX;

/**
 * 注册的总页面
 */
@Layout(layout = "activity_sign_up", hasToolBar = false)
public class SignUpActivityApp extends SignUpActivity implements OnChangeStepListener {
    @BindView
    private TextView tvTips;
    @BindView
    private TextView tvTitle;

    /**
     * Fetched through RouteM on first use and then reused, so returning to tab 2 shows the same
     * instance.
     */
    private OtherInfoFragment mOtherInfoFragment;

    @Override
    protected void initUI(Bundle savedInstanceState) {
        super.initUI(savedInstanceState);

        //修改标题
        tvTitle.setText(R.string.label_welcome);
        tvTips.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPageProgress(int progress) {
        // currentTab counts from zero, so tab 2 shows "3 / 4" and tab 3 shows "4 / 4".
        tvTips.setText((progress + 1) + " / 4");
    }

    @Override
    protected void openPage() {

        //需要修改页面
        if (currentTab == 0 || currentTab == 1) {
            super.openPage();
            return;
        }
        openPageForApp();
    }

    private void openPageForApp() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Tab 4 returns early, so the replace and the progress update below run only for tabs 2
        // and 3.
        if (currentTab == 2) {
            if (mOtherInfoFragment == null) {
                mOtherInfoFragment = (OtherInfoFragment) RouteM.get("OtherInfoFragment");
            }
            currentPage = mOtherInfoFragment;
        } else if (currentTab == 3) {
            if (mAccountFragment == null) {
                mAccountFragment = (AccountFragment) RouteM.get("AccountFragment");
            }
            currentPage = mAccountFragment;
        } else if (currentTab == 4) {
            openUploadMainPhotoPage();
            return;
        }

        // commitAllowingStateLoss lets the swap go ahead even after the activity's state has been
        // saved.
        transaction.replace(R.id.mContainerLayout, currentPage).commitAllowingStateLoss();
        onPageProgress(currentTab);
    }

    /**
     * 跳转到上传头像的页面
     */
    @Override
    protected void openUploadMainPhotoPage() {
        RouteX.getInstance().make(this).build("SignPhotoActivity").navigation();
    }

    @Override
    protected void onContinuePressed() {
        //继续
        if (currentPage.canContinue()) {
            currentTab++;
            // With the cap, pressing continue at tab 4 opens the photo page again instead of
            // moving past it.
            if (currentTab > 4) {
                currentTab = 4;
            }
            openPage();
        }
    }

    @Override
    public void onStepChanged(int step) {
        // Step 4 advances the tab the same way as onContinuePressed.
        if (step == 4) {
            currentTab++;
            if (currentTab > 4) {
                currentTab = 4;
            }
            openPage();
        } else if (step == 4) {
            openUploadMainPhotoPage();
            finish();
        }
    }
}
