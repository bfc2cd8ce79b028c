// Stand-in for the vendored range seek bar widget's listener: written from its callers, not from the library.
package com.ixrovio.library.rangeseekbar.interfaces;

/**
 * Told of the selected range of a {@link com.ixrovio.library.rangeseekbar.RangeSeekBar}.
 */
public interface OnRangeSeekbarChangeListener {

    void valueChanged(Number minValue, Number maxValue);
}
