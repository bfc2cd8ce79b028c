// Stand-in for the vendored IndicatorSeekBar widget: written from its callers, not from the library.
package com.ixrovio.library.indicatorseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar reporting to an {@link OnSeekChangeListener}. Its range is 0 to the layout's
 * {@code android:max}; for options picked in steps of 20 (as the browse filter does) that is
 * (number of options - 1) x 20, e.g. 80 for five options.
 */
public class IndicatorSeekBar extends SeekBar {

    /**
     * This stub is built on the platform SeekBar, so it has every SeekBar method, whereas the
     * library's IndicatorSeekBar is a View that draws itself.
     */
    public IndicatorSeekBar(Context context) {
        super(context);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekChangeListener(final OnSeekChangeListener listener) {
        setOnSeekBarChangeListener(listener == null ? null : new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onSeeking(new SeekParams(IndicatorSeekBar.this, progress, fromUser));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(IndicatorSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(IndicatorSeekBar.this);
            }
        });
    }
}
