/*
 * Builds the privilege carousel from two parallel resource arrays, one text and one icon per page,
 * and opens it at the requested index. A plan button picks an SKU key, BillingStandIn runs the
 * purchase, and only a PAID result is sent with its receipt to the backend. The returned gold is
 * cached in the profile and announced on the bus, and then the page closes.
 */
package com.ixrovio.dating.payment;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixrovio.dating.payment.http.HttpApiClient;
import com.ixrovio.dating.payment.manager.PaymentConfig;
import com.ixrovio.library.R;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.billing.BillingStandIn;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.BaseBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.UserUpgradeEvent;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;

import retrofit2.Call;

/**
 * The payment page: the membership privileges in a pager opened at the extra "extra_ad_index",
 * and the three plans of PaymentConfig. A plan is bought through the store; a paid purchase is
 * confirmed with the backend, which grants gold.
 */
@Layout(layout = "activity_payment")
public class PaymentActivity extends PluginManagerActivity {

    @BindView
    private ViewPager vpPrivileges;

    @Override
    protected void initUI(Bundle savedInstanceState) {
        setCenterTitle(R.string.label_payment_subscribe_title);
        // The page count comes from the text array; the icon array is read only up to that length.
        final String[] desc = getResources().getStringArray(R.array.paymentPrivilegeDesc);
        TypedArray icons = getResources().obtainTypedArray(R.array.paymentPrivilegeIcon);
        final int[] iconIds = new int[desc.length];
        for (int i = 0; i < desc.length; i++) {
            // A missing icon entry gives 0, which shows no drawable above that page's text.
            iconIds[i] = icons.getResourceId(i, 0);
        }
        // The TypedArray must be recycled; the ids were copied out first so the adapter never
        // holds it.
        icons.recycle();
        vpPrivileges.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return desc.length;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Pages are built fresh each time and removed in destroyItem, so no view reuse is
                // needed.
                TextView page = new TextView(mContext);
                page.setGravity(Gravity.CENTER);
                page.setTextSize(18);
                page.setText(desc[position]);
                page.setCompoundDrawablesWithIntrinsicBounds(0, iconIds[position], 0, 0);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the view itself as the key, so an identity check is
                // enough.
                return view == object;
            }
        });
        // Jumps without animation; ViewPager clamps an index outside 0 to count-1.
        vpPrivileges.setCurrentItem(getIntent().getIntExtra("extra_ad_index", 0), false);
    }

    @OnClick(ids = {"btnSub1m", "btnSub6m", "btnSub12m"})
    public void onPlanClick(View v) {
        // Repeated quick taps are ignored so one tap starts only one purchase.
        if (ViewUtils.isFastClick()) {
            return;
        }
        int id = v.getId();
        // Any id other than the 1- and 6-month buttons maps to the 12-month key; the annotation
        // limits clicks to the three buttons.
        String key = id == R.id.btnSub1m ? "sku_1m" : id == R.id.btnSub6m ? "sku_6m" : "sku_12m";
        // The SKU is looked up in PaymentConfig by key; the callback gets the sku back along with
        // the result and receipt.
        BillingStandIn.purchase(PaymentConfig.getInstance().get(key), this::onPurchaseResult);
    }

    private void onPurchaseResult(String sku, BillingStandIn.Result result, String receipt) {
        // Any result other than PAID only shows a toast; nothing is sent to the backend.
        if (result != BillingStandIn.Result.PAID) {
            ToastUtils.textToast(R.string.tips_purchase_unpaid);
            return;
        }
        HttpApiClient.confirmPurchase(sku, receipt).enqueue(new OKHttpCallBack<ProfileBean>() {
            @Override
            public void onSuccess(Call<ProfileBean> call, ProfileBean profile) {
                // Gold is written into the persisted profile, as text, before the bus event, so
                // listeners that read the profile see the new value.
                BaseApp.getInstance().cacheMyProfile("gold", String.valueOf(profile.getGold()));
                BusProvider.getInstance().post(new UserUpgradeEvent(profile.getGold()));
                // Closes the page only on success; on error it stays open.
                finish();
            }

            @Override
            public void onError(BaseBean bean) {
                ToastUtils.textToast(bean.getErrorMsg());
            }
        });
    }
}
