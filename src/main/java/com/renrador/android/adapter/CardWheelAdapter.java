/*
 * A numeric wheel adapter that renders each number from the base adapter's range and format in a
 * white-styled item layout. getItem reuses the wheel's cached view when one is given and only
 * replaces its text.
 */
package com.renrador.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.renrador.android.R;

public class CardWheelAdapter extends NumericWheelAdapter {

    public CardWheelAdapter(Context context) {
        super(context);
    }

    public CardWheelAdapter(Context context, int minValue, int maxValue) {
        super(context, minValue, maxValue);
    }

    public CardWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context, minValue, maxValue, format);
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        // Indexes below zero, or at or past getItemsCount(), get null instead of a view.
        if (index >= 0 && index < getItemsCount()) {
            if (cachedView == null) {
                cachedView = inflater.inflate(R.layout.item_wheel_white, null);
            }
            TextView textView = cachedView.findViewById(R.id.textView);
            if (textView != null) {
                CharSequence text = getItemText(index);
                // A null label becomes an empty string, so a reused view does not keep showing its
                // previous number.
                if (text == null) {
                    text = "";
                }
                textView.setText(text);
            }
            return cachedView;
        }
        return null;
    }

}
