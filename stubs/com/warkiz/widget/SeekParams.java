// Stand-in for IndicatorSeekBar (com.github.warkiz.widget:indicatorseekbar, not served): the members
// the app calls.
package com.warkiz.widget;

/** What a move of the seek bar changed. */
public class SeekParams {
    public final IndicatorSeekBar seekBar;
    public final int progress;
    public final float progressFloat;
    public final boolean fromUser;

    SeekParams(IndicatorSeekBar seekBar, int progress, boolean fromUser) {
        this.seekBar = seekBar;
        this.progress = progress;
        this.progressFloat = progress;
        this.fromUser = fromUser;
    }
}
