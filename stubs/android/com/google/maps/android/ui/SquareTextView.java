/*
 * Squares after TextView's own measure, so text and padding decide the side.
 */
package com.google.maps.android.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for maps-utils' SquareTextView: a TextView that measures as a square (the larger of
 * its measured sides) with its text centred.
 */
public class SquareTextView extends TextView {

    public SquareTextView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
    }
}
