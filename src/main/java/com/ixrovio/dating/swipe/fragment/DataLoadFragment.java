/*
 * Shows a paged list of profiles in a vertical RecyclerView with pull-to-refresh and load-more.
 * Subclasses supply the list type, the empty-state text, the swipe flag and the Retrofit call for
 * a page. Refresh and load-more both go through one request method, which either replaces or
 * appends to the shared profilesList and then notifies the adapter. List type 1 points the
 * empty-state button at profile editing and can show an upgrade banner. Bus upgrade events
 * re-toggle that banner, and teardown unregisters from the bus and cancels the pending call.
 */
package com.ixrovio.dating.swipe.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.ixrovio.dating.swipe.R;
import com.ixrovio.dating.swipe.adaper.ProfileListAdapter;
import com.ixrovio.dating.swipe.model.SwipeResBean;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.BaseFragment;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.BaseBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.route.UpgradePageM;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.UserUpgradeEvent;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.DataLoadingLayout;
import com.ixrovio.library.widget.DataRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 数据加载类的 Fragment 父类
 */
@Layout(layout = "fragment_profile_list")
public abstract class DataLoadFragment extends BaseFragment implements DataRefreshLayout.OnRefreshListener {

    @BindView
    private RecyclerView mRecyclerView;
    @BindView
    private DataLoadingLayout mDataLoadLayout;
    @BindView
    private DataRefreshLayout mRefreshLayout;
    @BindView
    private ViewGroup mUpgradeLayout;

    @BindView
    private TextView emptyStateTitleTextView, btnRefresh;

    protected int listType;
    protected List<ProfileBean> profilesList = new ArrayList<>();
    protected ProfileListAdapter adapter;
    private Call<SwipeResBean> getDataCall;

    private int pageNum = 1;
    private boolean isRefresh;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Without a signed-in profile the page goes to the splash screen and returns before any
        // view setup, bus registration or request.
        if(null==BaseApp.getInstance() ||null == BaseApp.getInstance().getMyProfile()){
            RouteX.getInstance()
                    .make(mContext)
                    .build("SplashActivity")
                    .navigation();
            return;
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        // listType is read before makeAdapter because the adapter constructor takes it.
        emptyStateTitleTextView.setText(getTempTipsRes());
        this.listType = getListType();


        // The button label matches onClick: type 1 opens profile editing, any other type goes back
        // to the main screen.
        if (this.listType == 1) {
            btnRefresh.setText(R.string.label_edit_profiles);
        } else {
            btnRefresh.setText(R.string.btn_discover_new);
        }
        makeAdapter();
        mRecyclerView.setAdapter(adapter);

        mRefreshLayout.setRefreshListener(this);

        // The loading view stays until the first answer replaces it with content, the empty view
        // or the error view.
        mDataLoadLayout.showLoading();

        this.onRefresh();

        // The guard keeps a repeated onViewCreated from registering twice.
        if (!BusProvider.getInstance()
                .isRegistered(this)) {
            BusProvider.getInstance()
                    .register(this);
        }
    }

    protected abstract int getListType();

    protected abstract int getTempTipsRes();

    /**
     * An override must still set adapter to one backed by profilesList, because responses change
     * that list in place and then only call notifyDataSetChanged.
     */
    protected void makeAdapter() {
        adapter = new ProfileListAdapter(mContext, profilesList, canSwipe(), listType);
    }

    protected abstract boolean canSwipe();

    @Override
    public void onRefresh() {
        // Pages start at 1, and isRefresh tells the response handler to clear the list instead of
        // appending to it.
        pageNum = 1;
        isRefresh = true;
        httpGetProfileList();
    }

    @Override
    public void onLoadMore() {
        // After a refresh, two load-mores ask for pages 2 and 3. pageNum is not rolled back on
        // error.
        pageNum += 1;
        isRefresh = false;
        httpGetProfileList();
    }

    private void httpGetProfileList() {
        // The call is kept so onDestroy can cancel it. A null call sends no request and leaves any
        // refresh indicator running.
        getDataCall = getDataLoadCall(pageNum);
        if (null == getDataCall) {
            return;
        }

        // isRefresh is read when the answer arrives, so it reflects the latest onRefresh or
        // onLoadMore.
        getDataCall.enqueue(new OKHttpCallBack<SwipeResBean>() {
            @Override
            public void onSuccess(Call<SwipeResBean> call, SwipeResBean swipeResBean) {

                // The old list is cleared only once the new page has arrived, so the previous
                // profiles stay visible while it loads.
                if (isRefresh) {
                    profilesList.clear();
                    mRefreshLayout.finishRefreshing();
                } else {
                    mRefreshLayout.finishLoadmore();
                }

                mDataLoadLayout.showContent();

                // A null or empty users list adds nothing, so a refresh then leaves the list
                // empty.
                if (null != swipeResBean && null != swipeResBean.getUsers() && !swipeResBean.getUsers().isEmpty()) {
                    profilesList.addAll(swipeResBean.getUsers());
                }

                // The hook runs after the list changes but before the adapter is notified.
                onDataLoaded();

                adapter.notifyDataSetChanged();

                // An empty list shows the custom empty view, and the banner's visibility is then
                // left as it was.
                if (profilesList.isEmpty()) {
                    mDataLoadLayout.showCustom();
                } else {
                    mDataLoadLayout.showContent();
                    // The banner shows only for type 1 when gold is 0 and the upgrade manager
                    // allows it for this key.
                    if (BaseApp.getInstance()
                            .getMyProfile()
                            .getGold() == 0 && listType == 1 && UpgradePageM.getInstance()
                                                                           .isShowUpgrade("LikesMeFragment")) {
                        mUpgradeLayout.setVisibility(View.VISIBLE);
                    } else {
                        mUpgradeLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(BaseBean baseBean, final Call<SwipeResBean> retryCall) {
                // The refresh or load-more that failed is finished, so either can start again.
                if (isRefresh) {
                    mRefreshLayout.finishRefreshing();
                } else {
                    mRefreshLayout.finishLoadmore();
                }
                // Retry cancels the failed call and restarts from page 1 through onRefresh, which
                // drops the load-more position.
                mDataLoadLayout.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(ViewUtils.isFastClick()){
                            return;
                        }
                        if (null != retryCall) {
                            retryCall.cancel();
                        }
                        mDataLoadLayout.showLoading();
                        onRefresh();
                    }
                });
            }
        });
    }

    /**
     * pageNum is 1 for a refresh and goes up by one with each load-more. Returning null skips the
     * request.
     */
    protected abstract Call<SwipeResBean> getDataLoadCall(int pageNum);

    protected void onDataLoaded() {

    }

    @Override
    @OnClick(ids = "btnRefresh")
    public void onClick(View v) {
        if(ViewUtils.isFastClick()){
            return;
        }
        if (this.listType == 1) {
            RouteX.getInstance()
                    .make(mContext)
                    .build("EditProfilesActivity")
                    .navigation();
        } else {
            Bundle refreshBundle = new Bundle();
            refreshBundle.putSerializable("extra_target_menu_item", 5);
            RouteX.getInstance()
                    .make(mContext)
                    .build("MainActivity")
                    .with(refreshBundle)
                    .navigation();
        }
    }

    /**
     * The root layout, the banner and the subscribe button all open payment.
     */
    @OnClick(ids = {"mRootViewLayout", "mUpgradeLayout", "btnSubscribe"})
    public void onUpgradeClick(View v) {
        if(ViewUtils.isFastClick()){
            return;
        }
        RouteX.getInstance()
                .make(mContext)
                .build("PaymentActivity")
                .navigation();

    }

    /**
     * The event arrives on the main thread. Gold 0 shows the banner whatever the list type, any
     * other value hides it, and the list is rebound.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onUpgrade(UserUpgradeEvent event) {
        if (null != event) {
            mUpgradeLayout.setVisibility(event.gold == 0 ? View.VISIBLE : View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (BusProvider.getInstance()
                .isRegistered(this)) {
            BusProvider.getInstance()
                    .unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both teardown paths check isRegistered first, so whichever runs second skips
        // unregistering.
        if (BusProvider.getInstance()
                .isRegistered(this)) {
            BusProvider.getInstance()
                    .unregister(this);
        }
        // The list request still in flight is dropped, so its answer never reaches this page.
        if (getDataCall != null) {
            getDataCall.cancel();
        }
    }
}
