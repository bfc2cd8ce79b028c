/*
 * Builds its loading and error views in code. In onFinishInflate it counts the children the XML
 * gave it and then appends the state views after them. Switching relies on that split: children
 * below contentCount are content and the rest are state views. show makes exactly one group
 * visible. The custom view is inflated in the constructor but added only after the built-in state
 * views.
 */
package com.ixrovio.library.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrovio.library.R;
import com.ixrovio.library.utils.ViewUtils;

/**
 * Shows one state of a page at a time: loading, its content (the layout's own children), a
 * custom view (app:customLayout, e.g. an empty list) or a network error with retry.
 */
public class DataLoadingLayout extends FrameLayout {

    private final ProgressBar loadingView;
    private final LinearLayout errorView;
    private final TextView tvErrorTitle;
    private final TextView tvErrorMessage;
    private final Button btnRetry;
    private View customView;
    /**
     * Number of children inflated from XML. It is valid only after onFinishInflate, and any child
     * added later is treated as a state view.
     */
    private int contentCount;

    public DataLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DataLoadingLayout);
        // 0 means no custom layout. customView then stays null, and showCustom falls through to
        // show(null), which displays the content.
        int customLayout = array.getResourceId(R.styleable.DataLoadingLayout_customLayout, 0);
        array.recycle();
        // Inflated with this as parent but not attached, so its root gets FrameLayout layout
        // params; it is added in onFinishInflate.
        if (customLayout != 0) customView = LayoutInflater.from(context).inflate(customLayout, this, false);
        loadingView = new ProgressBar(context);
        errorView = new LinearLayout(context);
        errorView.setOrientation(LinearLayout.VERTICAL);
        errorView.setGravity(Gravity.CENTER);
        tvErrorTitle = new TextView(context);
        tvErrorMessage = new TextView(context);
        btnRetry = new Button(context);
        btnRetry.setText(R.string.label_try_again);
        errorView.addView(tvErrorTitle);
        errorView.addView(tvErrorMessage);
        errorView.addView(btnRetry);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must be read before the state views are added below, or they would count as content.
        contentCount = getChildCount();
        LayoutParams center = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(loadingView, center);
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (customView != null) addView(customView);
        // The page starts with the content shown and the spinner and error view gone.
        showContent();
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showContent() {
        show(null);
    }

    public void showCustom() {
        show(customView);
    }

    public View getCustomView() {
        return customView;
    }

    public void showNetworkError(OnClickListener retry) {
        showNetworkError(ViewUtils.getString(R.string.network_failed_title), ViewUtils.getString(R.string.network_offline), retry);
    }

    public void showNetworkError(String title, String message, OnClickListener retry) {
        tvErrorTitle.setText(title);
        tvErrorMessage.setText(message);
        // Replaces any earlier retry listener on the single shared button.
        btnRetry.setOnClickListener(retry);
        show(errorView);
    }

    public void setLoadingViewTint(int colorRes) {
        loadingView.setIndeterminateTintList(ColorStateList.valueOf(ViewUtils.getColor(colorRes)));
    }

    /** Shows the given state view, or the content when it is null. */
    private void show(View state) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Example with two XML children: contentCount is 2, loading is child 2, error is child
            // 3 and custom is child 4. show(null) makes children 0 and 1 visible, and
            // show(errorView) makes only child 3 visible.
            child.setVisibility((state == null ? i < contentCount : child == state) ? VISIBLE : GONE);
        }
    }
}
