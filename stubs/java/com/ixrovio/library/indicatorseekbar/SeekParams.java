// Stand-in for the vendored IndicatorSeekBar widget's SeekParams: written from its callers, not from the library.
package com.ixrovio.library.indicatorseekbar;

/**
 * One progress change of an {@link IndicatorSeekBar}.
 */
public class SeekParams {

    public final IndicatorSeekBar seekBar;
    public final int progress;
    public final boolean fromUser;

    /**
     * The library's SeekParams also carries progressFloat, thumbPosition and tickText, which this
     * stub does not have.
     */
    public SeekParams(IndicatorSeekBar seekBar, int progress, boolean fromUser) {
        this.seekBar = seekBar;
        this.progress = progress;
        this.fromUser = fromUser;
    }
}
