/*
 * Hosts the card-swiping screen and moves between four panels (scanning animation, card stack,
 * limited panel, terminated panel) as the card layout reports status codes through onStatusChange.
 * The card layout is wired with this fragment as its listener, the fragment manager and the
 * activity, and is then told to load from pageIndex, which it updates through onDataLoaded. Status
 * 256 restarts scanning and loading, and the start button forces that status. A profiles-update
 * event reloads from an empty page index, but only while cards are showing.
 */
package com.ixrovio.dating.swipe.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.ixrovio.dating.swipe.listener.OnStatusChangeListener;
import com.ixrovio.dating.swipe.widget.CardLayout;
import com.ixrovio.dating.swipe.widget.ScanningLayout;
import com.ixrovio.library.app.BaseFragment;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.route.Pages;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.ProfilesUpdateEvent;
import com.ixrovio.library.utils.ViewUtils;

/**
 * 滑动页
 */
@Layout(layout = "fragment_swipe")
public class SwipeFragment extends BaseFragment implements OnStatusChangeListener, Pages {

    /**
     * Each startLoading call receives this value. It starts empty and is reset to empty when
     * profiles change.
     */
    private String pageIndex = "";
    /**
     * Starts at 256 because scanning runs from the first view. onProfilesUpdate reads it.
     */
    private int currentState = 256;

    @BindView
    protected CardLayout mCardLayout;
    @BindView
    protected ScanningLayout mCardScanningLayout;
    @BindView
    protected ViewGroup mLimitedLayout;
    @BindView
    private LinearLayout mTerminatedLayout;
    @BindView
    private TextView tvDesc;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mCardScanningLayout.setVisibility(View.VISIBLE);
        mCardScanningLayout.start();
        mCardLayout.setListener(this);
        mCardLayout.setFragmentManager(getFragmentManager());
        mCardLayout.setActivity(mActivity);
        // An empty hook that runs after wiring and before startLoading, so an override can
        // configure the card layout first.
        setCardDataListener();
        mCardLayout.startLoading(pageIndex);

        if (!BusProvider.getInstance()
                .isRegistered(this)) {
            BusProvider.getInstance()
                    .register(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // state is intentionally not saved
    }

    @Override
    public void onStatusChange(int preStatus, int currentStatus, String info) {
        // The status is stored before branching, so a code not handled below changes no views but
        // is still recorded.
        currentState = currentStatus;
        if (currentStatus == 257) { // cards shown
            mCardScanningLayout.stop();
            mCardScanningLayout.setVisibility(View.GONE);
            mTerminatedLayout.setVisibility(View.GONE);
            mLimitedLayout.setVisibility(View.GONE);
            mCardLayout.setVisibility(View.VISIBLE);
        } else if (currentStatus == 258) { // spark limited
            // The subclass hook runs before the views switch to the terminated panel.
            whenSparkTerminated();
            mCardScanningLayout.setVisibility(View.GONE);
            mCardLayout.setVisibility(View.GONE);
            if (mLimitedLayout.isShown()) {
                mLimitedLayout.setVisibility(View.GONE);
            }
            mTerminatedLayout.setVisibility(View.VISIBLE);
        } else if (currentStatus == 256) { //正在工作状态
            mTerminatedLayout.setVisibility(View.GONE);
            mLimitedLayout.setVisibility(View.GONE);
            mCardLayout.setVisibility(View.GONE);
            mCardScanningLayout.setVisibility(View.VISIBLE);
            mCardScanningLayout.start();
            // Every entry into 256 restarts scanning and asks for cards from the saved pageIndex.
            mCardLayout.startLoading(pageIndex);
        } else if (currentStatus == 259) { // swipe limited
            if (mTerminatedLayout.isShown()) {
                mTerminatedLayout.setVisibility(View.GONE);
            }
            mCardScanningLayout.setVisibility(View.GONE);
            mCardLayout.setVisibility(View.GONE);
            // An empty info leaves the previous description text in place.
            if (!TextUtils.isEmpty(info) && null != tvDesc) {
                tvDesc.setText(info);
            }
            mLimitedLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The next startLoading continues from the position reported here.
     */
    @Override
    public void onDataLoaded(String pageIndex) {
        this.pageIndex = pageIndex;
    }

    protected void whenSparkTerminated() {

    }

    protected void setCardDataListener() {
    }

    @Override
    @OnClick(ids = "btnStart")
    public void onClick(View v) {
        if(ViewUtils.isFastClick()){
            return;
        }
        // onStatusChange does not read the first argument. Passing 256 hides the terminated and
        // limited panels and restarts scanning and loading.
        onStatusChange(258, 256, "");
    }

    @OnClick(ids = "btnSubscribe")
    public void onUpgradeClick(View v) {
        if(ViewUtils.isFastClick()){
            return;
        }
        RouteX.getInstance()
                .make(mContext)
                .build("PaymentActivity")
                .navigation();
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onProfilesUpdate(ProfilesUpdateEvent event) {
        // In any state other than 257 the event is ignored, and pageIndex keeps its last reported
        // value.
        if (currentState == 257) {
            this.pageIndex = "";
            mCardLayout.startLoading(pageIndex);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The card layout is torn down here and again in onDestroy, and both calls are
        // null-checked.
        if (null != mCardLayout) {
            mCardLayout.onDestroyView();
        }
        if (BusProvider.getInstance()
                .isRegistered(this)) {
            BusProvider.getInstance()
                    .unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mCardLayout) {
            mCardLayout.onDestroyView();
        }
        if (BusProvider.getInstance()
                .isRegistered(this)) {
            BusProvider.getInstance()
                    .unregister(this);
        }
    }
}
