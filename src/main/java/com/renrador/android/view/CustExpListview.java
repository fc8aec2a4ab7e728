/*
 * Lets an expandable list grow to the height of all its expanded rows instead of scrolling, by
 * measuring it with a bounded but very large height.
 */
package com.renrador.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that asks for the full height of its rows, so it can sit inside another
 * list's row and show all of them without scrolling on its own.
 */
public class CustExpListview extends ExpandableListView {

    public CustExpListview(Context context) {
        super(context);
    }

    public CustExpListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge size makes ListView measure every row and take their sum.
        int fullHeight = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 fits the 30 size bits of a MeasureSpec; a larger value would
        // spill into the mode bits.
        super.onMeasure(widthMeasureSpec, fullHeight);
    }
}
