/*
 * Measures an image view so that, when bounds adjustment is on and exactly one side has an exact
 * size, the other side follows the drawable's intrinsic aspect ratio. The setter override stores
 * the flag that onMeasure reads. isInScrollingContainer decides whether the computed size may go
 * past the size the parent offered. Every other case uses the standard ImageView measurement.
 */
package com.minerix.boosteragro.utils.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;

public class AdjustableImageView extends AppCompatImageView {

    /**
     * Kept in sync by setAdjustViewBounds. It has no initializer, so a value stored through the
     * override while the superclass constructor runs is not reset after super returns; if never
     * set it stays false.
     */
    boolean mAdjustViewBounds;

    public AdjustableImageView(Context context) {
        super(context);
    }

    public AdjustableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        mAdjustViewBounds = adjustViewBounds;
        super.setAdjustViewBounds(adjustViewBounds);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        if (mAdjustViewBounds) {
            int drawableWidth = drawable.getIntrinsicWidth();
            int drawableHeight = drawable.getIntrinsicHeight();
            int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
            int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int width, height;
            if (heightMode == MeasureSpec.EXACTLY && widthMode != MeasureSpec.EXACTLY) {
                // Integer division that truncates: a 200x100 drawable with an exact height of 300
                // gives a width of 200*300/100 = 600. An intrinsic height of zero makes this
                // division throw.
                width = drawableWidth * maxHeight / drawableHeight;
                height = maxHeight;
                // Inside a scrolling ancestor the computed size is used as is and may exceed the
                // spec. Elsewhere each side is capped at its spec size, whatever that spec's mode.
                if (isInScrollingContainer()) {
                    setMeasuredDimension(width, height);
                } else {
                    setMeasuredDimension(Math.min(width, maxWidth), Math.min(height, maxHeight));
                }
            } else if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
                width = maxWidth;
                // Same rule the other way: a 200x100 drawable with an exact width of 300 gives a
                // height of 100*300/200 = 150.
                height = drawableHeight * width / drawableWidth;
                if (isInScrollingContainer()) {
                    setMeasuredDimension(width, height);
                } else {
                    setMeasuredDimension(Math.min(width, maxWidth), Math.min(height, maxHeight));
                }
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Returns true at the first ViewGroup ancestor whose shouldDelayChildPressedState returns
     * true. Returns false once it reaches a parent that is not a ViewGroup, or no parent at all.
     */
    public boolean isInScrollingContainer() {
        ViewParent p = getParent();
        while (p instanceof ViewGroup) {
            if (((ViewGroup) p).shouldDelayChildPressedState()) {
                return true;
            }
            p = p.getParent();
        }
        return false;
    }
}
