/*
 * Adds one indeterminate spinner, centered and hidden, at construction; start and stop only switch
 * its visibility, so they can be called in any order and repeatedly.
 */
package com.ixrovio.dating.swipe.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Shown while the swipe deck loads: a spinner that runs between start() and stop().
 */
public class ScanningLayout extends FrameLayout {

    private final ProgressBar progress;

    /**
     * The only constructor takes attrs, so this view is made by inflating layout XML.
     */
    public ScanningLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        progress.setVisibility(GONE);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void start() {
        progress.setVisibility(VISIBLE);
    }

    public void stop() {
        progress.setVisibility(GONE);
    }
}
