/*
 * Lists the viewer's bottles page by page, with pull-to-refresh, load-more, empty and
 * network-error states. onRefresh and onLoadMore only set pageNum and isRefresh, then share
 * httpGetBottleList. Its callback reads isRefresh to decide whether to clear the list and which
 * spinner to stop. The activity also listens on the bus for BottleDeleteEvent to drop bottles
 * deleted on the details screen.
 */
package com.ixrovio.dating.bottle;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.ixrovio.dating.bottle.adapter.BottleAdapter;
import com.ixrovio.dating.bottle.event.BottleDeleteEvent;
import com.ixrovio.dating.bottle.http.HttpApiClient;
import com.ixrovio.dating.bottle.model.BottleBean;
import com.ixrovio.dating.bottle.model.BottleGetResBean;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.BaseBean;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.third.statusbar.StatusBarCompat;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.DataLoadingLayout;
import com.ixrovio.library.widget.DataRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

@Layout(layout = "activity_bottle_list", hasToolBar = false)
public class BottleListActivity extends PluginManagerActivity implements DataRefreshLayout.OnRefreshListener {

    @BindView
    private DataLoadingLayout mDataLoadLayout;
    @BindView
    private DataRefreshLayout mRefreshLayout;
    @BindView
    private RecyclerView mRecyclerView;

    /**
     * Changed in place, because the adapter holds this same instance; notifyDataSetChanged then
     * redraws from it.
     */
    private List<BottleBean> bottleList = new ArrayList<>();
    private BottleAdapter adapter;

    /**
     * The latest list request, kept so onDestroy can cancel it.
     */
    private Call<BottleGetResBean> getDataCall;
    /**
     * 1-based page index: reset to 1 on refresh, raised by one on load-more.
     */
    private int pageNum = 1;
    private boolean isRefresh = true;

    @Override
    protected void setStatusBarColor() {
        StatusBarCompat.setStatusBarColor(this, ViewUtils.getColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? R.color.colorPrimary : R.color.color_black), false);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(manager);

        adapter = new BottleAdapter(mContext, bottleList);
        mRecyclerView.setAdapter(adapter);

        mRefreshLayout.setRefreshListener(this);
        // The loading state stays until the first page answers. The bus is registered afterwards,
        // and only if not already registered.
        mDataLoadLayout.showLoading();
        onRefresh();

        if (!BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().register(this);
        }
    }

    @Override
    public void onRefresh() {
        pageNum = 1;
        isRefresh = true;
        httpGetBottleList();
    }

    @Override
    public void onLoadMore() {
        // After pages 1 and 2 have loaded, this asks for page 3. Its results are appended because
        // isRefresh is false.
        pageNum++;
        isRefresh = false;
        httpGetBottleList();
    }

    private void httpGetBottleList() {
        // Always asks for 15 items for the own profile id, so a cached own profile is required.
        getDataCall = HttpApiClient.getBottleList(BaseApp.getInstance().getMyProfile().getId(), pageNum, 15);
        getDataCall.enqueue(new OKHttpCallBack<BottleGetResBean>() {
            @Override
            public void onSuccess(Call<BottleGetResBean> call, BottleGetResBean result) {
                // Old items are cleared only when the new first page arrives, so they stay visible
                // while a refresh is in progress.
                if (isRefresh) {
                    bottleList.clear();
                    mRefreshLayout.finishRefreshing();
                } else {
                    mRefreshLayout.finishLoadmore();
                }

                mDataLoadLayout.showContent();
                if (result != null && result.getConfessions() != null && !result.getConfessions().isEmpty()) {
                    bottleList.addAll(result.getConfessions());
                }
                adapter.notifyDataSetChanged();

                // The custom view appears when nothing is left to show, e.g. a refresh that
                // returns no bottles.
                if (bottleList.isEmpty()) {
                    mDataLoadLayout.showCustom();
                } else {
                    mDataLoadLayout.showContent();
                }
            }

            @Override
            public void onError(BaseBean result, final Call<BottleGetResBean> retryCall) {
                // The refresh or load-more that failed is finished, so either can start again.
                if (isRefresh) {
                    mRefreshLayout.finishRefreshing();
                } else {
                    mRefreshLayout.finishLoadmore();
                }
                // Retry restarts from page 1 even when the failed request was a load-more.
                mDataLoadLayout.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ViewUtils.isFastClick()) {
                            return;
                        }
                        if (retryCall != null) {
                            retryCall.cancel();
                        }

                        mDataLoadLayout.showLoading();
                        onRefresh();
                    }
                });
            }
        });
    }

    @OnClick(ids = "ivHomeIndicate")
    public void onHomeClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        finish();
    }

    @OnClick(ids = "btnRefresh")
    @Override
    public void onClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        Bundle bundle = new Bundle();
        // Routes to MainActivity with menu item 7 and action "post". These extra names must match
        // what that screen reads.
        bundle.putSerializable("extra_target_menu_item", 7);
        bundle.putString("extra_action", "post");
        RouteX.getInstance().make(mContext).build("MainActivity").with(bundle).navigation();
    }

    /**
     * Runs for each BottleDeleteEvent posted on the bus, such as the one BottleDetailsActivity
     * posts after a successful delete.
     */
    @Subscribe
    public void onBottleDelEvent(BottleDeleteEvent event) {
        if (bottleList == null || bottleList.isEmpty()) {
            return;
        }
        // Finds the first bottle whose id matches and removes only that one. An unknown id leaves
        // the list as it is, but the empty state is still rechecked below.
        int position = 0;
        boolean found = false;
        for (BottleBean bottle : bottleList) {
            if (bottle.getId() == event.bottleId) {
                found = true;
                break;
            }
            ++position;
        }

        if (found && position >= 0) {
            bottleList.remove(position);
            adapter.notifyDataSetChanged();
        }

        if (bottleList.isEmpty()) {
            mDataLoadLayout.showCustom();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops delete events from reaching the destroyed screen, and the
        // list request still in flight is dropped.
        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
        if (getDataCall != null) {
            getDataCall.cancel();
        }
        super.onDestroy();
    }
}
