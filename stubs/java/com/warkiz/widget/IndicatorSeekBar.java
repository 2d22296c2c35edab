/* Stand-in for the IndicatorSeekBar library (com.warkiz.widget) IndicatorSeekBar: a seek bar View usable from layout
   XML (its isb_* attributes are not read) that draws nothing. It keeps progress, min, max, ticks and their texts, and
   the indicator format; with two or more ticks the progress snaps to the nearest tick. A test seeks as a user would
   with seekByUser. */
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class IndicatorSeekBar extends View {
    private float min = 0;
    private float max = 100;
    private float progress = 0;
    private int tickCount = 0;
    private String[] tickTexts;
    private String indicatorTextFormat = "${PROGRESS}";
    private OnSeekChangeListener listener;

    public IndicatorSeekBar(Context context) {
        super(context);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMin(float min) {
        this.min = min;
        progress = snap(progress);
    }

    public void setMax(float max) {
        this.max = max;
        progress = snap(progress);
    }

    public void setTickCount(int tickCount) {
        this.tickCount = tickCount;
        progress = snap(progress);
    }

    public void customTickTexts(String[] tickTexts) {
        this.tickTexts = tickTexts;
    }

    /** "${PROGRESS}" and "${TICK_TEXT}" in the format are replaced by the progress and the current tick's text. */
    public void setIndicatorTextFormat(String format) {
        this.indicatorTextFormat = format;
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    /** A change made by code: the listener's onSeeking is told, with fromUser false. */
    public void setProgress(float progress) {
        float snapped = snap(progress);
        if (snapped == this.progress) return;
        this.progress = snapped;
        if (listener != null) listener.onSeeking(params(false));
    }

    public int getProgress() {
        return Math.round(progress);
    }

    /** The text the indicator above the thumb shows. */
    public String getIndicatorText() {
        String tickText = tickText(thumbPosition());
        return indicatorTextFormat.replace("${PROGRESS}", String.valueOf(getProgress()))
                .replace("${TICK_TEXT}", tickText == null ? "" : tickText);
    }

    // ---- For tests: a seek delivered as a user's would be ----

    /** The user drags the thumb to a progress: onStartTrackingTouch, onSeeking (fromUser true), onStopTrackingTouch. */
    public void seekByUser(float progress) {
        if (listener != null) listener.onStartTrackingTouch(this);
        this.progress = snap(progress);
        if (listener != null) {
            listener.onSeeking(params(true));
            listener.onStopTrackingTouch(this);
        }
    }

    private float snap(float value) {
        float clamped = Math.max(min, Math.min(max, value));
        if (tickCount < 2 || max <= min) return clamped;
        float interval = (max - min) / (tickCount - 1);
        return min + Math.round((clamped - min) / interval) * interval;
    }

    private int thumbPosition() {
        if (tickCount < 2 || max <= min) return -1;
        return Math.round((progress - min) / ((max - min) / (tickCount - 1)));
    }

    private String tickText(int position) {
        return tickTexts != null && position >= 0 && position < tickTexts.length ? tickTexts[position] : null;
    }

    private SeekParams params(boolean fromUser) {
        SeekParams params = new SeekParams(this);
        params.progress = getProgress();
        params.progressFloat = progress;
        params.fromUser = fromUser;
        params.thumbPosition = thumbPosition();
        params.tickText = tickText(params.thumbPosition);
        return params;
    }
}
