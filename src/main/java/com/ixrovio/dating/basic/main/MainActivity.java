/*
 * Main tab page. initUI sends a user without a cached profile to the start page. Otherwise it
 * registers on the bus, hides Moments when its page is not routed, opens the current tab, and
 * handles a visitor push and the rate-us prompt. selectTab marks the chosen tab, and
 * onTabItemClick swaps the routed fragment in flContentFrame using currentPageStr as the page
 * being left. Tab clicks, bus tab switches and new intents all use this same pair. The tab numbers
 * 1, 3, 4, 6 and 7 are shared with TabSwitchEvent.
 */
package com.ixrovio.dating.basic.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.ixrovio.dating.basic.R;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.NoticeBean;
import com.ixrovio.library.route.RouteM;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.MessageUnreadChangeEvent;
import com.ixrovio.library.rxbus.event.NetworkChangeEvent;
import com.ixrovio.library.rxbus.event.TabSwitchEvent;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;

/**
 * The main page: a tab bar over one content frame, each tab a routed fragment page (1 Browse,
 * 3 Profiles, 4 Messages, 6 Moments, 7 Bottle). Without a signed-in user it sends the user to
 * the start page.
 */
public abstract class MainActivity extends PluginManagerActivity {

    /** A push that a member visited my profile. */
    private static final int NOTICE_TYPE_VISITOR = 1002;

    /**
     * -1 matches no tab, so no tab is marked and no page is routed until a real tab number is
     * chosen.
     */
    protected int currentMenuItem = -1;
    /**
     * Route name of the fragment now in the content frame, or null before the first page is shown.
     */
    protected String currentPageStr;

    @BindView
    protected View tabBrowse;
    @BindView
    protected View tabProfiles;
    @BindView
    protected View tabMessages;
    @BindView
    protected View tabMoments;
    @BindView
    protected View tabBottle;
    @BindView
    protected TextView tvMessagesIcon;

    @Override
    protected void initUI(Bundle savedInstanceState) {
        if (BaseApp.getInstance().getMyProfile() == null) {
            // The page finishes right away and returns, so none of the tab setup below runs
            // without a profile.
            RouteX.getInstance().make(mContext).build("SplashActivity").navigation();
            finish();
            return;
        }
        // Checking first keeps the activity from being registered twice; onDestroy unregisters it
        // with the same check.
        if (!BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().register(this);
        }
        // A tab whose page this build does not contain is not shown.
        tabMoments.setVisibility(RouteM.find("MomentsFragment") != null ? View.VISIBLE : View.GONE);
        openCurrentTab();
        Bundle push = getIntent().getBundleExtra("push_notice_bundle_extra");
        // A push of any other type, or no push bundle at all, opens only the main page.
        if (push != null && push.getInt("type") == NOTICE_TYPE_VISITOR) {
            openVisitor4Push();
        }
        // The intent is passed so subclasses can decide from it; this base version ignores it and
        // always asks AppUtils.
        doRateUs(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, such as those in getExtraData, read the new
        // intent and not the one that started the page.
        setIntent(intent);
        // After this reset, unless getExtraData picks a tab, openCurrentTab marks no tab and
        // routes no page.
        currentMenuItem = -1;
        getExtraData();
        openCurrentTab();
    }

    private void openCurrentTab() {
        selectTab(currentMenuItem);
        onTabItemClick(currentMenuItem);
    }

    @OnClick(ids = {"tabBrowse", "tabProfiles", "tabMessages", "tabMoments", "tabBottle"})
    public void onTabClick(View view) {
        // Any view that is not one of the first four maps to 7, the bottle tab.
        int tab = view == tabBrowse ? 1 : view == tabProfiles ? 3 : view == tabMessages ? 4 : view == tabMoments ? 6 : 7;
        selectTab(tab);
        onTabItemClick(tab);
    }

    /**
     * A number outside 1, 3, 4, 6 and 7 clears every tab's selection.
     */
    private void selectTab(int tab) {
        currentMenuItem = tab;
        tabBrowse.setSelected(tab == 1);
        tabProfiles.setSelected(tab == 3);
        tabMessages.setSelected(tab == 4);
        tabMoments.setSelected(tab == 6);
        tabBottle.setSelected(tab == 7);
    }

    /**
     * Shows the page of tab 1, 3 or 4 and hides the page it leaves.
     */
    public void onTabItemClick(int tab) {
        // Tabs 6 and 7 have no page here, so the tab is marked but the current page stays shown
        // unless a subclass overrides this method.
        String page = tab == 1 ? "BrowseFragment" : tab == 3 ? "ProfilesFragment" : tab == 4 ? "MessagesFragment" : null;
        if (page == null) return;
        FragmentManager manager = getSupportFragmentManager();
        RouteX.getInstance().make(manager).build(page, currentPageStr)
                .navigation(R.id.flContentFrame, manager.beginTransaction(), true);
        // Recorded only after routing, so the next switch knows which page to hide.
        currentPageStr = page;
    }

    protected void openVisitor4Push() {
        RouteX.getInstance().make(mContext).build("VisitorsActivity").navigation();
    }

    protected void doRateUs(Intent intent) {
        AppUtils.doRateUs(this);
    }

    protected void onNoticeGot(NoticeBean notice) {
    }

    /**
     * A tab switch from the bus does the same as tapping that tab.
     */
    public void onTabSwitch(TabSwitchEvent event) {
        selectTab(event.tab);
        onTabItemClick(event.tab);
    }

    public void onEventMessageUnreadChange(MessageUnreadChangeEvent event) {
        // The badge is redrawn through runOnUiThread, so it happens on the main thread whatever
        // thread delivers the event.
        runOnUiThread(() -> ViewUtils.makeBadgeView(mContext, tvMessagesIcon, 0, 0, event.count));
    }

    public void onNetworkChangeEvent(NetworkChangeEvent event) {
        // Only a loss of connection shows a toast; reconnecting shows nothing.
        if (!event.connected) ToastUtils.textToast(R.string.network_offline);
    }

    @Override
    protected void onDestroy() {
        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
        super.onDestroy();
    }
}
