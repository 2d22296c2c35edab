/* Stand-in for the IndicatorSeekBar library (com.warkiz.widget) SeekParams: the state of a seek, given to onSeeking. */
package com.warkiz.widget;

public class SeekParams {
    public IndicatorSeekBar seekBar;
    public int progress;
    public float progressFloat;
    public boolean fromUser;
    /** The index of the tick the thumb is on, or -1 without ticks. */
    public int thumbPosition;
    /** The text of that tick, or null. */
    public String tickText;

    SeekParams(IndicatorSeekBar seekBar) {
        this.seekBar = seekBar;
    }
}
