/*
 * Adds this app's swipe screen on top of the shared swipe fragment, with a bottom action bar, a
 * rewind button, a contacts badge and navigation buttons. onViewCreated hooks listeners into
 * CardLayoutApp and fetches notice counts. Those counts reach the contacts badge either straight
 * from the HTTP reply or through NoticeUpdateEvent on the bus. The bottom bar's visibility is set
 * in two places: onStatusChange, driven by the load status, and the card data listener, driven by
 * the card list and the user's own photo. The rewind button is shown only after a left swipe, and
 * a status change or a rewind hides it again.
 */
package com.calralin.christiandating.swipe.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.calralin.christiandating.R;
import com.calralin.christiandating.swipe.widget.CardLayoutApp;
import com.calralin.christiandating.utils.AppRateUsUtils;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.ixrovio.dating.swipe.fragment.SwipeFragment;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.NoticeBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.NoticeUpdateEvent;
import com.ixrovio.library.rxbus.event.ProfilesUpdateEvent;
import com.ixrovio.library.rxbus.event.TabSwitchEvent;
import com.ixrovio.library.third.cardstackview.Direction;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.ViewUtils;

import retrofit2.Call;

@Layout(layout = "fragment_swipe")
public class SwipeFragmentApp extends SwipeFragment {

    @BindView
    private ViewGroup mBottomLayout;

    @BindView
    private View btnRewind;

    @BindView
    private View btnContacts;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast needs the layout's card view to be a CardLayoutApp; any other type throws here.
        CardLayoutApp cardLayout = (CardLayoutApp) mCardLayout;
        cardLayout.setOnCardRewoundListener(() -> btnRewind.setVisibility(View.GONE));
        cardLayout.setOnCardSwipeListener((profile, orientation) -> {
            // Only a left swipe shows rewind, so the button only ever offers to undo a left swipe.
            btnRewind.setVisibility(orientation == Direction.Left ? View.VISIBLE : View.GONE);
        });
        cardLayout.setOnMatchListener((profile) -> {
            // The parent fragment manager is used only while the fragment is still added.
            if (isAdded()) {
                AppRateUsUtils.doRateUsWhenLike(getParentFragmentManager(), profile);
            }
        });
        httpGetNotice();
    }

    private void httpGetNotice() {
        // On success the counts are posted to the bus for other listeners and also applied to this
        // badge directly. Only onSuccess is overridden here, so on failure the badge keeps its
        // last value.
        RestClient.getNotice().enqueue(new OKHttpCallBack<NoticeBean>() {
            @Override
            public void onSuccess(Call<NoticeBean> call, NoticeBean body) {
                BusProvider.getInstance().post(new NoticeUpdateEvent(body));
                onNoticeGot(body);
            }
        });

    }

    protected void onNoticeGot(NoticeBean body) {
        // The badge shows the sum of both counts; for example, 2 new likes and 3 new matches give
        // 5.
        int noticeNew = body.getMatchLikeNewCount() + body.getMatchNewCount();
        ViewUtils.makeBadgeView(mContext, btnContacts, 17, -6, noticeNew);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onHiddenChanged() {
        // Refreshes the counts only when the fragment becomes visible, not when it is hidden.
        if (isVisible) {
            httpGetNotice();
        }
    }

    @Override
    public void onStatusChange(int preStatus, int currentStatus, String info) {
        super.onStatusChange(preStatus, currentStatus, info);
        // Any status change hides rewind, so a stale undo is never offered after the screen
        // reloads.
        btnRewind.setVisibility(View.GONE);
        // The bar shows for status 257 only; every other status hides it.
        mBottomLayout.setVisibility((currentStatus == 257) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void whenSparkTerminated() {
        mCardScanningLayout.setVisibility(View.GONE);
        mCardLayout.setVisibility(View.GONE);
        // Hidden only if it is currently on screen.
        if (mLimitedLayout.isShown()) {
            mLimitedLayout.setVisibility(View.GONE);
        }
        // Passing 256 as currentStatus also hides the bottom bar and the rewind button.
        onStatusChange(258, 256, "");
    }

    @Override
    protected void setCardDataListener() {
        mCardLayout.setDataListener(profileBeans -> {
            // A null or empty card list hides the bar.
            mBottomLayout.setVisibility((profileBeans == null || profileBeans.isEmpty()) ? View.GONE : View.VISIBLE);
            ProfileBean myProfile = BaseApp.getInstance().getMyProfile();
            boolean isPhotoVisible;
            isPhotoVisible = (myProfile != null && !TextUtils.isEmpty(myProfile.getMainPhoto()));
            // The bar is also hidden when there is no own profile or its main photo is empty. The
            // listener always returns true.
            if (!isPhotoVisible) {
                mBottomLayout.setVisibility(View.GONE);
            }
            return true;
        });
    }

    @OnClick(ids = "btnRewind")
    public void onRewindClick(View v) {
        ProfileBean myProfile = BaseApp.getInstance().getMyProfile();
        // Repeated fast taps and a missing own profile are ignored.
        if (ViewUtils.isFastClick() || myProfile == null) {
            return;
        }
        // Rewind is for gold members; anyone else is sent to the payment screen with ad index 7
        // instead.
        if (!AppUtils.isGold(myProfile.getGold())) {
            Bundle args = new Bundle();
            args.putInt("extra_ad_index", 7);
            RouteX.getInstance().make(mContext)
                    .build("PaymentActivity")
                    .with(args)
                    .navigation();
        } else {
            mCardLayout.rewound();
        }
    }


    @OnClick(ids = "btnFilter")
    public void onMenuClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.btnFilter) {
            Bundle args = new Bundle();
            args.putInt("extra_filter_type", 0);
            RouteX.getInstance().make(mContext)
                    .build("FilterActivity")
                    .with(args)
                    .navigation();
        }

    }

    @OnClick(ids = "btnSearch")
    public void onSearchClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        // Asks the host, over the bus, to switch to tab 1 rather than opening a new screen.
        BusProvider.getInstance().post(new TabSwitchEvent(1));
    }

    @OnClick(ids = "btnContacts")
    public void onLikeClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        Bundle args = new Bundle();
        args.putInt("extra_target_tab", 4);
        RouteX.getInstance().make(mContext)
                .build("MyLikesActivity")
                .with(args)
                .navigation();
    }

    @OnClick(ids = {"btnDislike", "btnMessage", "btnLike"})
    public void onOperateClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        int id = v.getId();
        // Dislike and like both swipe the top card, with false for dislike and true for like;
        // message opens a chat instead.
        if (id == R.id.btnDislike) {
            mCardLayout.swipeCard(false);
        } else if (id == R.id.btnMessage) {
            mCardLayout.openChat();
        } else if (id == R.id.btnLike) {
            mCardLayout.swipeCard(true);
        }
    }

    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onProfilesUpdate(ProfilesUpdateEvent event) {
        super.onProfilesUpdate(event);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onNoticeUpdateEvent(NoticeUpdateEvent event) {
        // Events with no notice body are dropped, leaving the badge as it was.
        if (event != null && event.getNoticeBean() != null) {
            onNoticeGot(event.getNoticeBean());
        }
    }


    /**
     * Saves nothing and skips the superclass call, so the bundle is left as it was passed in.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
