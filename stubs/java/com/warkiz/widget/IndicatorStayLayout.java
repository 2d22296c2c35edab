/* Stand-in for the IndicatorSeekBar library (com.warkiz.widget) IndicatorStayLayout: a vertical LinearLayout usable from
   layout XML that holds an IndicatorSeekBar (in the real library it keeps the indicator shown above it). */
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class IndicatorStayLayout extends LinearLayout {
    public IndicatorStayLayout(Context context) {
        this(context, null);
    }

    public IndicatorStayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
