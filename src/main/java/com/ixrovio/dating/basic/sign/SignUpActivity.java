/*
 * Runs the sign-up steps in the order of PAGES. Each step is created once through the router,
 * cached in pages and shown in mContainerLayout. openPage always shows the step that currentTab
 * names, so a subclass moves on by changing currentTab before calling it. Once currentTab passes
 * the last step, openPage hands over to the avatar page instead.
 */
package com.ixrovio.dating.basic.sign;

import android.os.Bundle;
import android.view.View;

import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.sign.fragment.AccountFragment;
import com.ixrovio.dating.basic.sign.fragment.SignFragment;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.route.RouteM;
import com.ixrovio.library.utils.ViewUtils;

/**
 * The sign-up wizard: its steps (routed fragments) one after another in mContainerLayout, then
 * the avatar page. Continue moves on only when the current step has all it needs.
 */
public abstract class SignUpActivity extends PluginManagerActivity {

    /**
     * These are the route names of the steps in the order they are shown. The array's length also
     * marks the point where currentTab leads to the avatar page.
     */
    private static final String[] PAGES = {"BasicInfoFragment", "LocationFragment", "OtherInfoFragment", "AccountFragment"};

    private final SignFragment[] pages = new SignFragment[PAGES.length];
    protected int currentTab;
    protected SignFragment currentPage;
    protected AccountFragment mAccountFragment;

    @Override
    protected void initUI(Bundle savedInstanceState) {
        openPage();
    }

    @OnClick(ids = "btnContinue")
    public void onContinueClick(View view) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        onContinuePressed();
    }

    protected void openPage() {
        if (currentTab >= PAGES.length) {
            openUploadMainPhotoPage();
            return;
        }
        // A step is built only the first time it is shown, so returning to it reuses the same
        // fragment instance.
        if (pages[currentTab] == null) {
            pages[currentTab] = (SignFragment) RouteM.get(PAGES[currentTab]);
        }
        currentPage = pages[currentTab];
        // commitAllowingStateLoss lets the step switch go through even after the activity's state
        // has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.mContainerLayout, currentPage).commitAllowingStateLoss();
        onPageProgress(currentTab);
    }

    protected abstract void onPageProgress(int progress);

    protected abstract void openUploadMainPhotoPage();

    protected abstract void onContinuePressed();
}
