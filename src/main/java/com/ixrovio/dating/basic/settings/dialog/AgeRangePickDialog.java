/*
 * Shows a dialog with a two-thumb age bar. The bar runs between the app's default minimum and
 * maximum ages and starts at the own profile's saved filter ages. Each move of the bar records the
 * low and high values and shows them as "low - high". Save closes the dialog and hands the last
 * recorded pair to the listener set through setListener.
 */
package com.ixrovio.dating.basic.settings.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ixrovio.dating.basic.R;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.rangeseekbar.RangeSeekBar;
import com.ixrovio.library.utils.ViewUtils;

/**
 * Picks the age range one seeks on a two-thumb bar, starting from the own profile's filter ages;
 * save reports the range.
 */
public class AgeRangePickDialog extends DialogFragment {

    /**
     * Receives the pair the bar last reported to this dialog.
     */
    public interface OnAgePickedListener {
        void onAgePicked(Number min, Number max);
    }

    @BindView
    private RangeSeekBar mRangeSeekBar;
    @BindView
    private TextView tvRange;

    private OnAgePickedListener mListener;
    /**
     * The range the bar last reported; both stay null until the bar's change listener has run.
     */
    private Number minAge, maxAge;

    public void setListener(OnAgePickedListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_MustacheDialog_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_age_range_picker, container, false);
        XInject.getInstance().inject(this, view);
        int min = ViewUtils.getInteger(R.integer.app_default_min_age);
        int max = ViewUtils.getInteger(R.integer.app_default_max_age);
        ProfileBean me = BaseApp.getInstance().getMyProfile();
        // Without an own profile the thumbs start at the bounds. Example: with bounds 18 and 80
        // and saved filter ages "25" and "", the thumbs start at 25 and 80, because the empty
        // maximum falls back to the bound.
        mRangeSeekBar.setMinValue(min).setMaxValue(max).setGap(1)
                .setMinStartValue(me == null ? min : parse(me.getFilterMinAge(), min))
                .setMaxStartValue(me == null ? max : parse(me.getFilterMaxAge(), max));
        mRangeSeekBar.setOnRangeSeekbarChangeListener((low, high) -> {
            minAge = low;
            maxAge = high;
            tvRange.setText(low + " - " + high);
        });
        mRangeSeekBar.apply();
        return view;
    }

    /**
     * A null or empty saved age takes the fallback; any other string that is not a number throws
     * NumberFormatException.
     */
    private static int parse(String age, int fallback) {
        return TextUtils.isEmpty(age) ? fallback : Integer.parseInt(age);
    }

    @OnClick(ids = "btnSave")
    public void onClick(View v) {
        // A tap that follows another too soon is dropped, so the listener is not told twice.
        if (ViewUtils.isFastClick()) {
            return;
        }
        dismiss();
        if (mListener != null) {
            mListener.onAgePicked(minAge, maxAge);
        }
    }
}
