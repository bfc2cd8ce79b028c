/*
 * Exercises the payment screen as its callers open it, and the backend's check of purchase
 * receipts. setUp signs in a fresh account and registers a Receiver on the RxBus to record any
 * UserUpgradeEvent the screen posts; tearDown unregisters it and turns BillingStandIn's paid flag
 * off again. open goes through RouteX so the screen gets the same extras a real caller sends, and
 * shownPrivilege maps the pager's current page to its text in paymentPrivilegeDesc.
 */
package com.ixrovio.dating.payment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.widget.Switch;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.calralin.christiandating.browse.FilterActivity;
import com.ixrovio.dating.payment.http.HttpApiClient;
import com.ixrovio.library.R;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.billing.BillingStandIn;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.manager.IPaymentManager;
import com.ixrovio.library.model.BaseBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.route.RouteM;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.UserUpgradeEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import testsupport.Backend;

/**
 * The payment page, opened as its callers open it (RouteX with extra_ad_index, or FilterActivity's
 * verified switch): the privilege shown first, and buying a plan through the store.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

    /** Catches the upgrade the page posts. */
    public static class Receiver {
        /**
         * Holds the last event received, null until the screen posts one.
         */
        public UserUpgradeEvent event;

        @Subscribe
        public void onUpgrade(UserUpgradeEvent event) {
            this.event = event;
        }
    }

    private final Receiver receiver = new Receiver();
    private long myId;

    @Before
    public void setUp() {
        Backend.get();
        JsonObject fields = new JsonObject();
        fields.addProperty("gender", "1");
        // The nanoTime suffix gives every test a new account, so gold checks see only this test's
        // purchases.
        myId = Backend.signIn("pay" + System.nanoTime() + "@example.com", "secret", fields).getId();
        BusProvider.getInstance().register(receiver);
    }

    @After
    public void tearDown() {
        BusProvider.getInstance().unregister(receiver);
        // Tests that need a paid purchase switch this on; turning it off keeps later tests unpaid.
        BillingStandIn.setPaidForTest(false);
    }

    private PaymentActivity open(int index) {
        Bundle args = new Bundle();
        args.putInt("extra_ad_index", index);
        Application app = RuntimeEnvironment.getApplication();
        // navigation() records the started intent on the application's shadow; the activity is
        // then built from that intent, so it gets the extras exactly as the route set them.
        RouteX.getInstance().make(app).build("PaymentActivity").with(args).navigation();
        return Robolectric.buildActivity(PaymentActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private String shownPrivilege(PaymentActivity activity) {
        ViewPager pager = activity.findViewById(R.id.vpPrivileges);
        // Page n of the pager shows description n of the array.
        return activity.getResources().getStringArray(R.array.paymentPrivilegeDesc)[pager.getCurrentItem()];
    }

    private void buySixMonths(PaymentActivity activity) {
        activity.findViewById(R.id.btnSub6m).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private int serverGold() {
        // Reads the gold the backend holds for this user, not the cached profile.
        return Backend.get().users.get(myId).get("gold").getAsInt();
    }

    @Test
    public void opensAtThePrivilegeTheCallerNames() {
        IPaymentManager manager = (IPaymentManager) RouteM.get("PaymentManagerImp");
        assertEquals("Boost your profile to the top", shownPrivilege(open(manager.getPrivilegeCarouselIndexBoost())));
        assertEquals("Message anyone, as much as you like", shownPrivilege(open(manager.getPrivilegeCarouselIndexMsg())));
        // A plain index such as 7 opens the screen at that page as well.
        assertEquals("Rewind your last swipe", shownPrivilege(open(7)));
    }

    @Test
    public void verifiedSwitchOpensPaymentWhereAPurchaseAnswersUnpaid() {
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
        ((Switch) filter.findViewById(R.id.mSwitch)).setChecked(true);
        PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class,
                shadowOf(filter).getNextStartedActivity()).setup().get();
        assertEquals(activity.getResources().getStringArray(R.array.paymentPrivilegeDesc)[0], shownPrivilege(activity));
        buySixMonths(activity);

        // Without the paid flag the purchase ends with the unpaid toast: no gold locally or on the
        // server, no event, and the screen stays open.
        assertEquals(activity.getString(R.string.tips_purchase_unpaid), ShadowToast.getTextOfLatestToast());
        assertEquals(0, BaseApp.getInstance().getMyProfile().getGold());
        assertEquals(0, serverGold());
        assertNull(receiver.event);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void paidPurchaseGrantsGoldAndPostsUpgrade() {
        BillingStandIn.setPaidForTest(true);
        PaymentActivity activity = open(0);
        buySixMonths(activity);
        // The wait ends once the upgrade event arrives; by then the profile and the server both
        // hold gold 1 and the screen is finishing.
        Backend.idleUntil(() -> receiver.event != null);

        assertEquals(1, receiver.event.gold);
        assertEquals(1, BaseApp.getInstance().getMyProfile().getGold());
        assertEquals(1, serverGold());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backendGrantsGoldOnlyForAPaidReceiptOnce() {
        final List<String> receipts = new ArrayList<>();
        BillingStandIn.setPaidForTest(true);
        // With the paid flag on, buying sub_1_m hands back a receipt through the callback, which
        // runs once the looper idles.
        BillingStandIn.purchase("sub_1_m", (sku, result, receipt) -> receipts.add(receipt));
        shadowOf(getMainLooper()).idle();

        // Error 4001 answers both a made-up receipt and a real receipt under another SKU; neither
        // grants gold.
        assertEquals(4001, confirm("sub_1_m", "made-up").getErrorCode());
        assertEquals(4001, confirm("sub_6_m", receipts.get(0)).getErrorCode());
        assertEquals(0, serverGold());
        // The right SKU and receipt are accepted once and grant 1 gold; sending the same pair
        // again is refused with 4001.
        assertNull(confirm("sub_1_m", receipts.get(0)));
        assertEquals(1, serverGold());
        assertEquals(4001, confirm("sub_1_m", receipts.get(0)).getErrorCode());
    }

    /** Confirms over HTTP as the page does; answers the error, or null when accepted. */
    private BaseBean confirm(String sku, String receipt) {
        // A one-slot array lets the anonymous callback set the answer; the wait polls it until
        // either callback fills it.
        final Object[] answer = new Object[1];
        HttpApiClient.confirmPurchase(sku, receipt).enqueue(new OKHttpCallBack<ProfileBean>() {
            @Override
            public void onSuccess(Call<ProfileBean> call, ProfileBean body) {
                answer[0] = body;
            }

            @Override
            public void onError(BaseBean bean) {
                answer[0] = bean;
            }
        });
        Backend.idleUntil(() -> answer[0] != null);
        return answer[0] instanceof BaseBean ? (BaseBean) answer[0] : null;
    }
}
