/*
 * Sets the bar's minimum and maximum from integer resources right after the parent constructor, so
 * these bounds replace whatever the parent set.
 */
package com.ixrovio.library.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ixrovio.library.R;
import com.ixrovio.library.rangeseekbar.RangeSeekBar;
import com.ixrovio.library.utils.ViewUtils;

/**
 * A range bar over the ages the app allows (app_default_min_age to app_default_max_age), in
 * whole years.
 */
public class AgeRangeSeekBar extends RangeSeekBar {

    public AgeRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinValue(ViewUtils.getInteger(R.integer.app_default_min_age));
        setMaxValue(ViewUtils.getInteger(R.integer.app_default_max_age));
    }
}
