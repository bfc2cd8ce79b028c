/*
 * Checks under Robolectric what starting the application sets up: the application class, the pages
 * that show an upgrade prompt, three payment SKUs and the default stack-card size. The card height
 * is recomputed here from screen and dimension resources and must match exactly.
 */
package com.calralin.christiandating.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calralin.christiandating.BuildConfig;
import com.calralin.christiandating.R;
import com.ixrovio.dating.payment.manager.PaymentConfig;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.route.UpgradePageM;
import com.ixrovio.library.stackcards.StackCardConfig;
import com.ixrovio.library.utils.ViewUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CFAppTest {

    @Test
    public void startConfiguresPluginsUpgradePagesPaymentAndCards() {
        // Robolectric creates the manifest's application before the test runs, so this confirms it
        // is CFApp.
        assertTrue(BaseApp.getInstance() instanceof CFApp);
        assertEquals(Arrays.asList("ChatActivity", "LikesMeFragment"), UpgradePageM.getInstance().getCacheDate());
        assertTrue(UpgradePageM.getInstance().isShowUpgrade("ChatActivity"));
        assertEquals(3, PaymentConfig.getInstance().size());
        assertEquals(BuildConfig.PAY_SKU_12_M, PaymentConfig.getInstance().get("sku_12m"));
        StackCardConfig cards = StackCardConfig.getInstance();
        assertEquals(ViewUtils.getScreenWidth(), cards.getDefaultItemWidth());
        // Expected height is the screen height minus 3.5 toolbar heights, cast to int after
        // multiplying, minus one card margin and the title space. For example, 800 - (int)(3.5 *
        // 56) - 16 - 24 = 800 - 196 - 40 = 564.
        assertEquals(ViewUtils.getScreenHeight() - (int) (3.5 * ViewUtils.getDimensionPixelSize(R.dimen.toolbar_min_height))
                        - ViewUtils.getDimensionPixelSize(R.dimen.stack_cards_default_margin)
                        - ViewUtils.getDimensionPixelSize(R.dimen.page_title_space),
                cards.getDefaultItemHeight());
    }
}
