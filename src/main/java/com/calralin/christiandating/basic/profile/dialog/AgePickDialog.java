/*
 * A bottom dialog for picking an age on a looping wheel of whole numbers, with bounds read from
 * integer resources. newInstance stores the starting age in the arguments. onViewCreated reads the
 * bounds, builds the wheel and selects the starting age. Turning the wheel sets selectedAge to
 * minAge plus the row index, and Save closes the dialog and passes selectedAge to the listener
 * given to setListener.
 */
package com.calralin.christiandating.basic.profile.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calralin.christiandating.R;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.utils.ViewUtils;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;

public class AgePickDialog
        extends DialogFragment {

    /**
     * TAG is a name for showing the dialog; ARG_DEFAULT_AGE is the argument key written by
     * newInstance.
     */
    public final static String TAG = "AgePickDialog";
    public final static String ARG_DEFAULT_AGE = "arg_default_age";

    @BindView
    private TextView tvPrompt;

    @BindView
    private WheelView mWheelView;

    @BindView
    private LinearLayout lnlContent;

    /**
     * selectedAge is set only by the wheel listener; if it has not fired before Save, the listener
     * receives 0.
     */
    private int selectedAge, minAge, maxAge;
    private OnAgePickedListener mListener;

    public interface OnAgePickedListener {
        void onAgePicked(int age);
    }

    public static AgePickDialog newInstance(int defaultAge) {
        Bundle args = new Bundle();
        args.putInt(ARG_DEFAULT_AGE, defaultAge);
        AgePickDialog fragment = new AgePickDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(OnAgePickedListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_MustacheDialog_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the title bar and makes the window background transparent, so only the inflated
        // layout is drawn.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final View view = inflater.inflate(R.layout.dialog_age_picker, container);
        // Binds the annotated fields and the Save handler to this view; mWheelView and lnlContent
        // are used by later callbacks.
        XInject.getInstance().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        minAge = ViewUtils.getInteger(R.integer.app_default_min_age);
        maxAge = ViewUtils.getInteger(R.integer.app_default_max_age);
        int defaultAge = ViewUtils.getInteger(R.integer.app_default_age);

        Bundle args = getArguments();
        // Bundle.getInt returns 0 for a missing key, so the resource default is used only when
        // there are no arguments at all.
        defaultAge = (args != null) ? args.getInt(ARG_DEFAULT_AGE) : defaultAge;
        initWithPick(defaultAge);
    }

    private void initWithPick(int age) {
        mWheelView.setWheelAdapter(new ArrayWheelAdapter(getContext()));
        // Five rows are visible at once.
        mWheelView.setWheelSize(5);
        mWheelView.setWheelData(createArrays());
        mWheelView.setSkin(WheelView.Skin.Holo);
        // Looping lets the wheel wrap from maxAge back to minAge.
        mWheelView.setLoop(true);
        mWheelView.setWheelClickable(true);
        mWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<String>() {

            @Override
            public void onItemSelected(int position, String s) {
                // The row index is mapped back to an age: with minAge 18, row 7 gives 25.
                selectedAge = minAge + position;
            }
        });

        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.backgroundColor = Color.TRANSPARENT;
        style.textColor = ViewUtils.getColor(R.color.textPrimary);
        style.selectedTextColor = ViewUtils.getColor(R.color.colorAccent);
        style.holoBorderColor = ViewUtils.getColor(R.color.colorAccent);

        mWheelView.setStyle(style);

        // age must lie in [minAge, maxAge] to give a valid index. For example, 25 with minAge 18
        // selects index 7.
        mWheelView.setSelection(age - minAge);
    }

    private ArrayList<String> createArrays() {
        ArrayList<String> selectData = new ArrayList<>();
        // maxAge is included: with 18 and 60 the list runs 18..60, 43 entries. It is empty when
        // maxAge < minAge.
        int size = maxAge - minAge + 1;
        for (int i = 0; i < size; i++) {
            // The wheel adapter takes strings, so each age is stored as its decimal text.
            selectData.add("" + (minAge + i));
        }
        return selectData;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewUtils.getScreenWidth();
            // Measuring with UNSPECIFIED gives the content's natural height; the window is then
            // set to full screen width by that height and anchored to the bottom.
            lnlContent.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int height = lnlContent.getMeasuredHeight();
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            getDialog().getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @OnClick(ids = "btnSave")
    public void onClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }

        // The dialog closes before the callback; with no listener set, Save only closes it.
        dismiss();

        if (mListener != null) {
            mListener.onAgePicked(selectedAge);
        }
    }
}
