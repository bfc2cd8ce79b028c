// Stand-in for the vendored IndicatorSeekBar widget's listener: written from its callers, not from the library.
package com.ixrovio.library.indicatorseekbar;

/**
 * Told of an {@link IndicatorSeekBar}'s progress changes and of the start and end of a drag.
 */
public interface OnSeekChangeListener {

    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
