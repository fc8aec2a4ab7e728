/*
 * Feeds a list of cars to a spinner. Each car's number is shown in one layout for the selected
 * item and in a separate layout for the dropdown rows. Both views are inflated fresh on each call,
 * and convertView is not reused.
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

import java.util.List;

public class CarSpinnerAdapter extends BaseAdapter {

    private List<Car> cars;
    private LayoutInflater inflater;

    public CarSpinnerAdapter(Context context, List<Car> cars) {
        this.cars = cars;
        this.inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return cars.size();
    }

    public Car getItem(int position) {
        return cars.get(position);
    }

    public long getItemId(int position) {
        // The id is the car's own id narrowed to an int value, so it follows the car rather than
        // its position. A car with a null id throws here.
        return cars.get(position).getId().intValue();
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final Car car = cars.get(position);
        // The parent is passed only so the layout parameters resolve; attachToRoot is false
        // because the spinner adds the returned view itself.
        View v = inflater.inflate(R.layout.item_spinner_car_top, parent, false);
        ((TextView) v.findViewById(R.id.textView)).setText(car.getNumber());
        return v;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        final Car car = cars.get(position);
        View v = inflater.inflate(R.layout.item_spinner_car_drop, parent, false);
        ((TextView) v.findViewById(R.id.textView)).setText(car.getNumber());
        return v;
    }

}
