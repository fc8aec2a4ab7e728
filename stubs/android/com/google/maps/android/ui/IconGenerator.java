/*
 * One frame is reused for every icon, so content, background and text appearance persist between
 * makeIcon calls.
 */
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for maps-utils' IconGenerator: a frame holding a content view (by default a plain
 * TextView) over an optional background; makeIcon measures, lays out and draws it onto a new
 * Bitmap of its measured size (at least 1x1). The text goes to the content view when it is a
 * TextView, else to its child with the id "text".
 */
public class IconGenerator {

    private final Context context;
    private final FrameLayout container;
    private TextView textView;

    public IconGenerator(Context context) {
        this.context = context;
        this.container = new FrameLayout(context);
        setContentView(new TextView(context));
    }

    public void setContentView(View contentView) {
        container.removeAllViews();
        container.addView(contentView);
        textView = null;
        // A TextView given as content takes the text here. maps-utils instead finds the text view
        // only by its own layout's id.
        if (contentView instanceof TextView) {
            textView = (TextView) contentView;
        } else {
            int id = context.getResources().getIdentifier("text", "id", context.getPackageName());
            View view = id != 0 ? contentView.findViewById(id) : null;
            if (view instanceof TextView) {
                textView = (TextView) view;
            }
        }
    }

    public void setBackground(Drawable background) {
        container.setBackground(background);
    }

    @SuppressWarnings("deprecation")
    public void setTextAppearance(int resId) {
        if (textView != null) {
            textView.setTextAppearance(context, resId);
        }
    }

    public Bitmap makeIcon(CharSequence text) {
        if (textView != null) {
            textView.setText(text);
        }
        return makeIcon();
    }

    public Bitmap makeIcon() {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        container.measure(spec, spec);
        int width = Math.max(1, container.getMeasuredWidth());
        int height = Math.max(1, container.getMeasuredHeight());
        container.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        container.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The icon's anchor: bottom centre. */
    public float getAnchorU() {
        return 0.5f;
    }

    public float getAnchorV() {
        return 1.0f;
    }
}
