/*
 * Reads the ToolTip once, when built.
 */
package com.nhaarman.supertooltips;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for supertooltips' ToolTipView: a frame in the tooltip's colour holding its content
 * view, placed in a ToolTipRelativeLayout. No pointer arrow, no animation.
 */
public class ToolTipView extends FrameLayout {

    ToolTipView(Context context, ToolTip toolTip) {
        super(context);
        setBackgroundColor(toolTip.getColor());
        if (toolTip.getContentView() != null) {
            addView(toolTip.getContentView());
        }
    }
}
