/*
 * Full-screen, top-anchored dialog that offers a boost with cancel and go buttons. Its layout is
 * inflated and click-bound in onCreate. The window is then made full size with a plain background
 * and either full-screen or translucent system bars. Either button dismisses it, and only go
 * forwards the click to the optional listener.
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

import com.calralin.christiandating.R;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.utils.ViewUtils;

public class BoostGuideDialog extends Dialog {

    private OnBoostClickListener mListener;
    private Context mContext;

    public void setListener(OnBoostClickListener listener) {
        this.mListener = listener;
    }

    public BoostGuideDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    public BoostGuideDialog(Context context) {
        this(context, R.style.Browse_GuideDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Content and click binding happen here rather than in the constructor, so the views exist
        // only once the dialog is created, such as on first show.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_boost_guide, null);
        setContentView(view);
        XInject.getInstance().inject(this, view);
        setDialogTheme();
    }

    private void setDialogTheme() {
        getWindow().setGravity(Gravity.TOP);
        // Replaces the theme's window background with an empty ColorDrawable.
        getWindow().setBackgroundDrawable(new ColorDrawable());
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // Before KitKat the window goes full screen; on KitKat and later the status and navigation
        // bars are made translucent instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @OnClick(ids = {"btnCancel", "btnGo"})
    public void onClick(View v) {

        if (ViewUtils.isFastClick()) {
            return;
        }

        int id = v.getId();
        // Both buttons dismiss the dialog before the listener runs, so the listener always sees a
        // closed dialog.
        dismiss();

        if (id == R.id.btnGo) {
            if (mListener != null) {
                mListener.onBoostClick(v);
            }
        }
    }

    /**
     * Receives the go button view; it is not called on cancel or on a fast repeat tap.
     */
    public interface OnBoostClickListener {
        void onBoostClick(View v);
    }
}
