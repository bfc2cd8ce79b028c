/*
 * Sets up the application at startup: it passes the plugin names to the Plugin registry, resets
 * the cached page list, sizes swipe cards to fit the screen, and loads the subscription SKU ids
 * from BuildConfig into PaymentConfig. It also keeps the font scale at the default by overriding
 * getResources and reacting to configuration changes.
 */
package com.calralin.christiandating.app;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.calralin.christiandating.BuildConfig;
import com.calralin.christiandating.R;
import com.ixrovio.dating.payment.manager.PaymentConfig;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.route.Plugin;
import com.ixrovio.library.route.UpgradePageM;
import com.ixrovio.library.stackcards.StackCardConfig;
import com.ixrovio.library.utils.ViewUtils;

import java.util.List;

public class CFApp extends BaseApp {

    @Override
    public void onCreate() {
        super.onCreate();
        configPlugins();
        initUpgradePage();
        // The card is full screen width; its height is the screen height minus 3.5 toolbar
        // heights, the card margin and the title space. For example, 2000 - 392 (3.5 × 112,
        // truncated by the int cast) - 40 - 60 = 1508.
        StackCardConfig instance = StackCardConfig.getInstance();
        instance.setDefaultItemWidth( ViewUtils.getScreenWidth());
        instance.setDefaultItemHeight(ViewUtils.getScreenHeight()
                - (int) (3.5 * ViewUtils.getDimensionPixelSize(R.dimen.toolbar_min_height))
                - ViewUtils.getDimensionPixelSize(R.dimen.stack_cards_default_margin)
                - ViewUtils.getDimensionPixelSize(R.dimen.page_title_space));
        initPayment();
    }


    //配置需要的插件
    private void configPlugins() {
        Plugin.getInstance().configPlugins("App","Basic","Bottle","Browse",
                "Contacts","Message","Moments","Payment","Swipe");
    }

    //接口升级配置
    private void initUpgradePage() {
        List<String> cacheDate = UpgradePageM.getInstance().getCacheDate();
        // The cached list is changed in place, and clearing it first means a second call does not
        // add duplicate entries.
        cacheDate.clear();
        cacheDate.add("ChatActivity");
        cacheDate.add("LikesMeFragment");
    }

    /**
     *谷歌支付配置
     * */
    private void initPayment() {
        PaymentConfig instance = PaymentConfig.getInstance();
        // Clearing first leaves only these three keys in the config.
        instance.clear();
        instance.put("sku_1m", BuildConfig.PAY_SKU_1_M);
        instance.put("sku_6m", BuildConfig.PAY_SKU_6_M);
        instance.put("sku_12m", BuildConfig.PAY_SKU_12_M);
    }

    // 固定字体大小，忽略系统字体缩放
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // getResources is called often, so the update runs only when the scale has moved away from
        // 1.
        if (resources.getConfiguration().fontScale != 1) {//非默认值
            Configuration configuration = new Configuration();
            // setToDefaults resets every field of the new Configuration, not only fontScale,
            // before it is applied.
            configuration.setToDefaults();//设置默认值
            resources.updateConfiguration(configuration,resources.getDisplayMetrics());
        }
        return resources;
    }

    /*字体缩放改变时重新恢复默认配置*/
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.fontScale != 1)//非默认值
            getResources();
        super.onConfigurationChanged(newConfig);
    }
}
