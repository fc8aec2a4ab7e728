/*
 * Each call adds another ToolTipView. Measuring it first gives the height for the top margin, so a
 * 40 px tip at layout y 100 sits at 60.
 */
package com.nhaarman.supertooltips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Stand-in for supertooltips' ToolTipRelativeLayout: a RelativeLayout (used in layouts) that
 * shows a tooltip's content, in a ToolTipView, at a point given relative to another view.
 */
public class ToolTipRelativeLayout extends RelativeLayout {

    public ToolTipRelativeLayout(Context context) {
        super(context);
    }

    public ToolTipRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds a ToolTipView whose bottom-left corner lies at (x, y) of the given view, that is just
     * above the point; it is kept inside this layout's top-left edges.
     */
    public ToolTipView showToolTipForCoords(ToolTip toolTip, int x, int y, View view) {
        ToolTipView toolTipView = new ToolTipView(getContext(), toolTip);

        int[] viewLocation = new int[2];
        int[] ownLocation = new int[2];
        view.getLocationInWindow(viewLocation);
        getLocationInWindow(ownLocation);
        int pointX = viewLocation[0] - ownLocation[0] + x;
        int pointY = viewLocation[1] - ownLocation[1] + y;

        toolTipView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = Math.max(0, pointX);
        params.topMargin = Math.max(0, pointY - toolTipView.getMeasuredHeight());
        addView(toolTipView, params);
        return toolTipView;
    }
}
