/*
 * Shows browsable profiles in a vertical list, sends the filter, settings and refresh buttons to
 * the filter screen, and runs a boost request from behind a guide dialog. The fragment registers
 * with the event bus once its view exists, so profile-update and block-changed events reach its
 * subscriber methods on the main thread. It unregisters in both onDestroy and onDetach, and the
 * isRegistered check makes the later of the two calls do nothing. A successful boost either shows
 * a toast and reloads the list from the top, or shows a result dialog that reloads the list when
 * it reports the boost done.
 */
package com.calralin.christiandating.browse.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.calralin.christiandating.R;
import com.calralin.christiandating.browse.adapter.BrowseAdapterApp;
import com.calralin.christiandating.browse.dialog.BoostGuideDialog;
import com.calralin.christiandating.browse.dialog.BoostResDialog;
import com.calralin.christiandating.http.AppApiClient;
import com.calralin.christiandating.module.BoostResBean;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.ixrovio.dating.browse.fragment.BrowseFragment;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.BaseBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.BlockChangedEvent;
import com.ixrovio.library.rxbus.event.ProfilesUpdateEvent;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;

import retrofit2.Call;

@Layout(layout = "fragment_browse")
public class BrowseFragmentApp extends BrowseFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The guard stops a repeated onViewCreated on the same fragment instance from registering
        // it with the bus a second time.
        if (!BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().register(this);
        }
    }

    @Override
    protected void initLayoutManager() {
        // Profiles are laid out one per row in a single vertical column.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void makeAdapter() {
        // Rows are drawn by BrowseAdapterApp, which is given the inherited profilesList.
        adapter = new BrowseAdapterApp(mContext, profilesList);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    @OnClick(ids = {"btnFilter", "btnBoost", "btnSettings", "btnRefresh"})
    public void onClick(View view) {
        // Taps that come too soon after the previous one are dropped, so a double tap cannot open
        // two screens or two dialogs.
        if (ViewUtils.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            // These three buttons all fall through to the same route and open the filter screen by
            // its route name.
            case R.id.btnFilter:
            case R.id.btnSettings:
            case R.id.btnRefresh:
                RouteX.getInstance().make(mContext).build("FilterActivity").navigation();
                break;

            case R.id.btnBoost:
                // The toolbar tap only shows the guide dialog; the boost request is sent only when
                // the dialog's own boost button is pressed.
                final BoostGuideDialog dialog = new BoostGuideDialog(mContext);
                dialog.setListener(new BoostGuideDialog.OnBoostClickListener() {
                    @Override
                    public void onBoostClick(View view) {
                        doHttpBoost();
                    }
                });
                dialog.show();
                break;
        }
    }

    private void doHttpBoost() {
        Call<BoostResBean> call = AppApiClient.boost();
        call.enqueue(new OKHttpCallBack<BoostResBean>() {
            @Override
            public void onSuccess(Call<BoostResBean> call, BoostResBean bean) {
                ProfileBean profileBean = BaseApp.getInstance().getMyProfile();
                // isHandsome is true only when both default gold config values are 0. For example,
                // with 0 and 0 and a gold balance of 5, the result dialog is shown; with
                // configDefaultGold of 10, the toast path runs whatever the gold balance is.
                boolean isHandsome = profileBean.getConfigDefaultGold() == 0 && (profileBean.getConfigDefaultAndroidGold() == 0);
                // The toast path runs when either config value is nonzero, or when gold is exactly
                // 1; every other case shows the result dialog.
                if (!isHandsome || profileBean.getGold() == 1) {
                    ToastUtils.textToast(R.string.tips_boost_successful, ToastUtils.TOAST_LEVEL_SUCCESS);
                    // The list is scrolled to its first row before reloading, so the refreshed
                    // profiles are seen from the start.
                    mRecyclerView.smoothScrollToPosition(0);
                    onRefresh();
                } else {
                    final BoostResDialog dialog = new BoostResDialog(mContext);
                    dialog.setListener(new BoostResDialog.OnBoostResListener() {
                        @Override
                        public void onBoostedDone() {
                            // In this branch the reload waits until the dialog reports that the
                            // boost is done, rather than happening at once.
                            onRefresh();
                        }
                    });
                    // The dialog text is built from the boost count returned in the response.
                    dialog.setTipsText(bean.getBoostTimes());
                    dialog.show();
                }
            }

            @Override
            public void onError(BaseBean errorBean) {
                // An error with no message is dropped without feedback; no progress state was
                // opened for this request, so there is nothing to reset.
                if (errorBean != null && !TextUtils.isEmpty(errorBean.getErrorMsg())) {
                    ToastUtils.textToast(errorBean.getErrorMsg());
                }
            }
        });
    }

    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onProfilesUpdate(ProfilesUpdateEvent event) {
        // The refresh indicator is started before the reload is triggered, and the list then jumps
        // back to the first row.
        mRefreshLayout.startRefresh();
        onRefresh();
        mRecyclerView.smoothScrollToPosition(0);
    }

    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onBlockChangedEvent(BlockChangedEvent event) {
        // This override adds the main-thread @Subscribe annotation on this class; the handling
        // itself is done by the parent.
        super.onBlockChangedEvent(event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering is also done in onDetach; whichever of the two runs second finds the
        // fragment already unregistered and skips the call.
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
