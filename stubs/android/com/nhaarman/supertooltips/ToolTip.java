/*
 * Setters return this for chaining, and ToolTipView reads colour and content through package
 * getters.
 */
package com.nhaarman.supertooltips;

import android.graphics.Color;
import android.view.View;

/**
 * Stand-in for supertooltips' ToolTip: the description of a tooltip (content view, colour,
 * animation type) that ToolTipRelativeLayout shows.
 */
public class ToolTip {

    public enum AnimationType {
        NONE
    }

    private View contentView;
    private int color = Color.WHITE;
    private AnimationType animationType = AnimationType.NONE;

    public ToolTip withContentView(View view) {
        contentView = view;
        return this;
    }

    public ToolTip withColor(int color) {
        this.color = color;
        return this;
    }

    public ToolTip withAnimationType(AnimationType animationType) {
        this.animationType = animationType;
        return this;
    }

    View getContentView() {
        return contentView;
    }

    int getColor() {
        return color;
    }
}
