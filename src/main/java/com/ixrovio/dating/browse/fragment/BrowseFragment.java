/*
 * Loads the browse list page by page from the server and keeps the loaded profiles in
 * profilesList, which subclasses hand to their adapter. A pull to refresh or load more goes
 * through load, which sends the request built by makeParams. Its answer either replaces the list
 * (page 1) or extends it, and page only moves to a page that brought rows. Each answer, good or
 * bad, ends in onLoaded, which stops both spinners and shows the empty view. Bus handlers reload
 * the list or drop a user who was blocked.
 */
package com.ixrovio.dating.browse.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrovio.dating.browse.http.HttpApiClient;
import com.ixrovio.library.R;
import com.ixrovio.library.app.BaseFragment;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.model.BaseBean;
import com.ixrovio.library.model.FilterBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.rxbus.event.BlockChangedEvent;
import com.ixrovio.library.rxbus.event.ProfilesUpdateEvent;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.DataRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * The Browse tab: the profiles matching the own filter, page by page, refreshed by pulling down
 * and extended by scrolling to the end. The App sets the layout manager and the adapter.
 */
public abstract class BrowseFragment extends BaseFragment implements DataRefreshLayout.OnRefreshListener {

    @BindView
    protected RecyclerView mRecyclerView;
    @BindView
    protected DataRefreshLayout mRefreshLayout;
    @BindView
    protected View mEmptyLayout;

    protected RecyclerView.Adapter<?> adapter;
    /**
     * Owned by this fragment and filled in place, so an adapter built on this same list sees each
     * change after a notify.
     */
    protected List<ProfileBean> profilesList = new ArrayList<>();

    /**
     * The last page that actually brought rows; load more asks for the page after it.
     */
    private int page = 1;
    /**
     * The request in flight, kept so that a newer load or the view's teardown can cancel it.
     */
    private Call<List<ProfileBean>> listCall;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout manager and adapter are set up before the first refresh starts, because every
        // answer calls adapter.notifyDataSetChanged.
        initLayoutManager();
        makeAdapter();
        mRefreshLayout.setRefreshListener(this);
        mRefreshLayout.startRefresh();
    }

    protected abstract void initLayoutManager();

    protected abstract void makeAdapter();

    @Override
    public void onRefresh() {
        load(1);
    }

    @Override
    public void onLoadMore() {
        load(page + 1);
    }

    private void load(final int target) {
        // Cancels the request in flight, so only the latest load fills the list. A refresh that
        // starts during a load more keeps a late page from being added after the list was cleared.
        if (listCall != null) listCall.cancel();
        listCall = HttpApiClient.getBrowseList(makeParams(target));
        listCall.enqueue(new OKHttpCallBack<List<ProfileBean>>() {
            @Override
            public void onSuccess(Call<List<ProfileBean>> call, List<ProfileBean> list) {
                // The list is cleared only when page 1 succeeds. A failed refresh keeps the old
                // rows, and a page 1 that comes back empty leaves the list empty.
                if (target == 1) profilesList.clear();
                if (list != null && !list.isEmpty()) {
                    profilesList.addAll(list);
                    // An empty page leaves page as it was. With page 2, a load more asks for 3; if
                    // 3 is empty, page stays 2 and the next load more asks for 3 again.
                    page = target;
                }
                adapter.notifyDataSetChanged();
                onLoaded();
            }

            @Override
            public void onError(BaseBean bean) {
                if (bean != null && !TextUtils.isEmpty(bean.getErrorMsg())) ToastUtils.textToast(bean.getErrorMsg());
                onLoaded();
            }
        });
    }

    private void onLoaded() {
        // Stops both spinners whichever of the two actions started the load.
        mRefreshLayout.finishRefreshing();
        mRefreshLayout.finishLoadmore();
        mEmptyLayout.setVisibility(profilesList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The page and the filter values kept on the device; the server adds the profile's own filter. */
    private Map<String, Object> makeParams(int target) {
        FilterBean filter = FilterBean.getInstance();
        Map<String, Object> params = new HashMap<>();
        params.put("page", target);
        params.put("locationType", filter.getLocationType());
        // Distance and GPS values are sent only when locationType is 3.
        if (filter.getLocationType() == 3) {
            String[] options = ViewUtils.getStringArray(R.array.filterDistanceOptions);
            // A negative distance index picks the last option. With five options and index -1,
            // options[4] is sent.
            int index = filter.getDistanceIndex() < 0 ? options.length - 1 : filter.getDistanceIndex();
            params.put("distance", options[index]);
            params.put("gpsLat", filter.getGpsLat());
            params.put("gpsLon", filter.getGpsLon());
        }
        params.put("religion", filter.getReligion());
        params.put("maritalStatus", filter.getMaritalStatus());
        params.put("churchBranch", filter.getChurchBranch());
        params.put("churchAttendance", filter.getChurchAttendance());
        params.put("verifiedMembers", filter.getVerifiedMembers());
        return params;
    }

    public void onProfilesUpdate(ProfilesUpdateEvent event) {
        // Reloads from page 1 and throws away the pages that were loaded.
        onRefresh();
    }

    /** A blocked user leaves the list. */
    public void onBlockChangedEvent(BlockChangedEvent event) {
        if (!event.isBlocked()) return;
        // Removes through the iterator so the list can change during the walk, and every entry
        // with that id goes.
        for (Iterator<ProfileBean> it = profilesList.iterator(); it.hasNext(); ) {
            if (it.next().getId() == event.getUserID()) it.remove();
        }
        adapter.notifyDataSetChanged();
        mEmptyLayout.setVisibility(profilesList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        // Cancels the pending request before the views are torn down.
        if (listCall != null) listCall.cancel();
        super.onDestroyView();
    }
}
