/*
 * An Animation that rewrites the view's layout height on every frame. It moves linearly in
 * interpolated time from a start height fixed at construction to the target.
 */
package com.renrador.android.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout height to targetHeight: down (opening) grows it from 0, up (closing)
 * shrinks it from its current height. The view keeps the target height at the end.
 */
public class DropDownAnim extends Animation {

    private static final long DURATION = 300;

    private final View view;
    private final int startHeight;
    private final int targetHeight;

    public DropDownAnim(View view, int targetHeight, boolean down) {
        this.view = view;
        this.targetHeight = targetHeight;
        // Read once, here: a view that has not been laid out yet reports 0, so closing one starts
        // from 0.
        this.startHeight = down ? 0 : view.getHeight();
        setDuration(DURATION);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // From 0 to 200 at time 0.5 gives 100. The last frame sets the target exactly, since the
        // int cast could leave it a pixel short.
        int height = interpolatedTime >= 1f
                ? targetHeight
                : (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
        view.getLayoutParams().height = height;
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        // Tells the framework that the animated view changes size.
        return true;
    }
}
