/*
 * Customises the main tabbed screen. getExtraData picks the starting tab from intent extras, and a
 * push notice of type 1001 sends non-gold users to tab 4. onTabItemClick passes tabs 1, 3 and 4 to
 * the base class and loads the fragments for tabs 6 and 7 itself through RouteX into
 * flContentFrame. A pending "extra_action" is handed once to the tab 7 fragment. Rate-us and
 * notice handling are turned off, and the visitor push only opens for gold members.
 */
package com.calralin.christiandating.basic.main;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calralin.christiandating.R;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.ixrovio.dating.basic.main.MainActivity;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.model.NoticeBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.rxbus.event.MessageUnreadChangeEvent;
import com.ixrovio.library.rxbus.event.NetworkChangeEvent;
import com.ixrovio.library.rxbus.event.TabSwitchEvent;
import com.ixrovio.library.third.statusbar.StatusBarCompat;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.ViewUtils;

// 通过注解改变相应的页面
@Layout(layout = "activity_main",hasToolBar = false)
public class MainActivityApp extends MainActivity {  //继承基类MainActivity

    /**
     * Holds the intent's "extra_action" until tab 7 uses it. getStringExtra can set it to null,
     * which TextUtils.isEmpty treats as empty.
     */
    protected String currentAction = "";

    @Override
    protected void setStatusBarColor() {
        // Uses colorPrimary on API 23 and above, and black on older versions.
        StatusBarCompat.setStatusBarColor(this, ViewUtils.getColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? R.color.colorPrimary : R.color.color_black), false);
    }

    @Override
    protected void getExtraData() {  // 通知信息处理，选中哪一个item
        Intent intent = getIntent();
        // The target tab; -1 means none was given.
        if (intent != null)
            currentMenuItem = intent.getIntExtra("extra_target_menu_item", -1);
        // 通知信息获取
        if (intent != null && intent.getBundleExtra("push_notice_bundle_extra") != null) {
            Bundle bundle = intent.getBundleExtra("push_notice_bundle_extra");
            //处理gold到期通知消息
            if (bundle != null) {
                // A missing type reads as 1000, so only an explicit 1001 can redirect the tab.
                int noticeType = bundle.getInt("type", 1000);
                ProfileBean myProfile = BaseApp.getInstance().getMyProfile();
                // This overrides any tab already taken from "extra_target_menu_item".
                if (noticeType == 1001
                        && myProfile!=null
                        && !AppUtils.isGold(myProfile.getGold()))
                    currentMenuItem = 4;
            }
        }

        // No target falls back to tab 1.
        if (-1 == currentMenuItem)
            currentMenuItem = 1;

        if(intent!= null){
            currentAction = intent.getStringExtra("extra_action");
        }
    }

    @Override
    public void onTabItemClick(int tab) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        // Any tab number other than 1, 3, 4, 6 and 7 does nothing.
        if(tab == 1 || tab == 4|| tab == 3){
            super.onTabItemClick(tab);
        }else if(tab == 6){  // 时刻
            // The current page is passed as the second build argument, and currentPageStr is
            // updated only after navigation, so it still names the previous page during the call.
            RouteX.getInstance().make(manager).build("MomentsFragment",currentPageStr)
                    .navigation(R.id.flContentFrame,transaction,true);
            currentPageStr = "MomentsFragment";
        }else if (tab == 7){    // 瓶子
            Bundle args = new Bundle();
            // The action is used once: resetting it to "" means later visits to tab 7 send no
            // action.
            if (!TextUtils.isEmpty(currentAction)){
                args.putString("extra_action", currentAction);
                currentAction = "";
            }

            RouteX.getInstance().make(manager).build("DriftBottleFragment", currentPageStr)
                    .with(args)  //设置参数
                    .navigation(R.id.flContentFrame, transaction, true);
            currentPageStr = "DriftBottleFragment";
        }
    }

    @Override
    protected void openVisitor4Push() {
        ProfileBean myProfile = BaseApp.getInstance().getMyProfile();
        // A null profile or a non-gold member gets no visitor page.
        if (myProfile!=null && AppUtils.isGold(myProfile.getGold()))
            super.openVisitor4Push();
    }

       @Override  // 去除提示升级的内容 和点击内容
        protected void doRateUs(Intent intent) {
    }

    // 不处理收到的通知
    @Override
    protected void onNoticeGot(NoticeBean notice) {
    }

    /**
     * These three overrides only declare the bus subscription on this class and delegate to the
     * base class. Tab switch and network events are delivered on the main thread.
     */
    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onTabSwitch(TabSwitchEvent event) {
        super.onTabSwitch(event);
    }

    @Override
    @Subscribe
    public void onEventMessageUnreadChange(MessageUnreadChangeEvent event) {
        super.onEventMessageUnreadChange(event);
    }

    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onNetworkChangeEvent(final NetworkChangeEvent event) {
        super.onNetworkChangeEvent(event);
    }
}
