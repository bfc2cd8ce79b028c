/*
 * Full-screen dialog shown after a boost that reports the free boosts left or offers a
 * subscription. Views are inflated and bound in the constructor, so setTipsText may be called
 * before the dialog is shown, while the window styling is applied in onCreate. setTipsText sets
 * isSubscribe. After notifying the listener and dismissing, the done handler reads that flag to
 * decide whether to open the payment screen.
 */
package com.calralin.christiandating.browse.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.calralin.christiandating.R;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.manager.IPaymentManager;
import com.ixrovio.library.route.RouteM;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.utils.ViewUtils;

public class BoostResDialog extends Dialog {

    /**
     * Number of boosts allowed before the dialog switches to subscription mode.
     */
    private static final int BOOST_FREE_TIMES = 3;
    @BindView
    private TextView btnCancel;
    @BindView
    private TextView btnDone;
    @BindView
    private TextView tvTips;

    private boolean isSubscribe = false;
    private Context mContext;
    private OnBoostResListener mListener;

    public BoostResDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;

        // Binding here rather than in onCreate lets callers set the tips text right after
        // construction.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_boost_res, null);
        setContentView(view);
        XInject.getInstance().inject(this, view);
    }

    public void setListener(OnBoostResListener listener) {
        this.mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDialogTheme();
    }

    public BoostResDialog(Context context) {
        this(context, R.style.Browse_GuideDialog);
    }

    private void setDialogTheme() {
        getWindow().setGravity(Gravity.TOP);
        getWindow().setBackgroundDrawable(new ColorDrawable());
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    public void setTipsText(int boostTimes) {
        // Below the limit, the tip shows the free boosts remaining; e.g. boostTimes 1 gives 3 - 1
        // = 2. At 3 or more, the dialog switches to subscription mode.
        if (boostTimes < BOOST_FREE_TIMES) {
            isSubscribe = false;
            tvTips.setText(ViewUtils.getString(R.string.tips_boost_free_times, BOOST_FREE_TIMES - boostTimes));
        } else {
            // Subscription mode relabels and restyles the done button and makes the cancel button
            // visible.
            isSubscribe = true;
            tvTips.setText(R.string.tips_boost_upgrade);
            btnDone.setText(R.string.label_subscribe_lower);
            btnDone.setBackgroundResource(R.drawable.shape_guide_dialog_sub_button);
            btnCancel.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(ids = {"btnDone", "btnCancel"})
    public void onClick(View v) {

        if (ViewUtils.isFastClick()) {
            return;
        }

        int id = v.getId();

        // The listener is notified on every done tap, in both modes, before the dialog closes.
        if (id == R.id.btnDone) {
            if (mListener != null) {
                mListener.onBoostedDone();
            }
            dismiss();

            if (isSubscribe) {
                // The carousel index falls back to 1 when no payment manager is registered under
                // that route name.
                int index = 1;
                IPaymentManager paymentManager = (IPaymentManager) RouteM.get("PaymentManagerImp");
                if (paymentManager != null) {
                    index = paymentManager.getPrivilegeCarouselIndexBoost();
                }

                Bundle bundle = new Bundle();
                bundle.putInt("extra_ad_index", index);
                // The index is passed under "extra_ad_index" to the PaymentActivity route, which
                // is built with the dialog's context.
                RouteX.getInstance().make(mContext).build("PaymentActivity").with(bundle).navigation();
            }
        } else if (id == R.id.btnCancel) {
            dismiss();
        }
    }

    /**
     * Implemented by the caller to react when the user taps done; it is called before dismissal
     * and before any navigation to the payment screen.
     */
    public interface OnBoostResListener {
        /**
         * boost is done
         */
        void onBoostedDone();
    }

}
