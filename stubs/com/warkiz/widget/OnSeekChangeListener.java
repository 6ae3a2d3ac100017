// Stand-in for IndicatorSeekBar (com.github.warkiz.widget:indicatorseekbar, not served): the members
// the app calls.
package com.warkiz.widget;

public interface OnSeekChangeListener {
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
