/*
 * Shows seven labelled rows describing one car. getView picks each row's label and value by its
 * position, and getItem returns the same car object for every row. Each row is inflated anew,
 * without reusing convertView.
 */
package com.renrador.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrador.android.R;
import com.renrador.android.model.Car;

public class KeyValueAdapter extends BaseAdapter {

    private final Car car;
    LayoutInflater inflater;

    public KeyValueAdapter(Context context, Car car) {
        this.inflater = LayoutInflater.from(context);
        this.car = car;
    }

    public Object getItem(int position) {
        return car;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View v = inflater.inflate(R.layout.item_key_value, null);
        final TextView textView = v.findViewById(R.id.textView);
        final TextView valueView = v.findViewById(R.id.textView1);

        // Positions 0 to 6 match the seven rows reported by getCount; any other position keeps the
        // layout's default text. For example, position 1 shows the car-number label next to the
        // car's number.
        switch (position) {
            case (0):
                textView.setText(R.string.object);
                // Appending "" makes the value text, so setText never reads a number as a resource
                // id. A null value shows as "null".
                valueView.setText(car.getId()+"");
                break;

            case (1):
                textView.setText(R.string.carNumber);
                valueView.setText(car.getNumber()+"");
                break;
            case (2):
                textView.setText(R.string.speed);
                valueView.setText("speed");
                break;
            case (3):
                textView.setText(R.string.adress);
                valueView.setText("adress");
                break;
            case (4):
                textView.setText(R.string.driver);
                valueView.setText("driver");
                break;
            case (5):
                textView.setText(R.string.time);
                valueView.setText(car.getTime()+"");
                break;
            case (6):
                textView.setText(R.string.sat);
                valueView.setText(car.getSat()+"");
                break;
            default:
                break;
        }
        return v;
    }

    public int getCount() {
        // This must stay equal to the number of cases in getView's switch, or rows appear with no
        // label and no value.
        return 7;
    }

    public long getItemId(int position) {
        return position;
    }

}
