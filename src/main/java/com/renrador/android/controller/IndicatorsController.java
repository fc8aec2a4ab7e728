/*
 * Fills the status icons and speed text of one car row from the car's fields: parking, speed,
 * satellite count, age of the last report, ignition and battery level. Each indicator maps a range
 * of values to a drawable. When ignition is null or outside -1 to 1, its icon is not touched, so a
 * reused row can keep the previous car's icon.
 */
package com.renrador.android.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrador.android.R;
import com.renrador.android.model.Car;
import com.renrador.android.utils.TimeUtils;

public class IndicatorsController {
    /**
     * Every view is looked up by id on each call, so the row must contain all seven ids.
     */
    public static void updateSensors(View convertView, Car car) {
        ImageView ivParking = convertView.findViewById(R.id.ivParking);
        TextView tvSpeed = convertView.findViewById(R.id.tvSpeed);
        ImageView ivConnection = convertView.findViewById(R.id.ivConnection);
        ImageView ivLocation = convertView.findViewById(R.id.ivLocation);
        ImageView ivIgnition = convertView.findViewById(R.id.ivIgnition);
        ImageView ivBattery = convertView.findViewById(R.id.ivBattery);
        ImageView ivFuel = convertView.findViewById(R.id.ivFuel);
        //Parking
        ivParking.setImageResource(R.drawable.right_icon_parking);

        // Only a parking value of exactly 1 counts as parked, which clears the speed text and
        // shows the icon. Otherwise the speed is truncated to a whole number, with null giving 0,
        // so 57.8 shows as 57 followed by the unit string, and the icon turns invisible but keeps
        // its space.
        if (car.isParking() != null && car.isParking() == 1) {
            tvSpeed.setText("");
            ivParking.setVisibility(View.VISIBLE);
        } else {
            tvSpeed.setText(String.valueOf(car.getSpeed() != null ? car.getSpeed().intValue() : 0) + " " + convertView.getContext().getString(R.string.speedKmh));
            ivParking.setVisibility(View.INVISIBLE);
        }
        //Sat

        if (car.getSat() == null || car.getSat() <= 2) {
            ivLocation.setImageResource(R.drawable.sat0_2);
        } else {
            if ((3 <= car.getSat()) && (car.getSat() <= 4)) {
                ivLocation.setImageResource(R.drawable.sat3_4);
            } else if ((5 <= car.getSat()) && (car.getSat() <= 6)) {
                ivLocation.setImageResource(R.drawable.sat5_6);
            } else if (7 <= car.getSat()) {
                ivLocation.setImageResource(R.drawable.sat_over_9999);
            }
        }

        //Connection
        try {
            // This is the age of the last report. The thresholds are 20 min, 1 h, 24 h and 3 days
            // in ms; 3 days is 259,200,000, which fits in an int. If the time cannot be converted,
            // the exception is logged and the icon shows the oldest status.
            long time = System.currentTimeMillis() - TimeUtils.toMills(car.getTime());
            if (time < (20 * 60 * 1000)) {
                ivConnection.setImageResource(R.drawable.connection_20min);
            } else if (time < (60 * 60 * 1000)) {
                ivConnection.setImageResource(R.drawable.connection_20_1h);
            } else if (time < (24 * 60 * 60 * 1000)) {
                ivConnection.setImageResource(R.drawable.connection_1h_24h);
            } else if (time < (3 * 24 * 60 * 60 * 1000)) {
                ivConnection.setImageResource(R.drawable.connection_24h_3d);
            } else {
                ivConnection.setImageResource(R.drawable.connection_over_3d);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ivConnection.setImageResource(R.drawable.connection_over_3d);
        }

        //ignition
        if (car.getIgnition() != null) {
            switch (car.getIgnition()) {
                case -1:
                    ivIgnition.setImageResource(R.drawable.key_passive);
                    break;
                case 0:
                    ivIgnition.setImageResource(R.drawable.key_not_active);
                    break;
                case 1:
                    ivIgnition.setImageResource(R.drawable.key_active);
                    break;
            }
        }
        //gsmSignal
        if (car.getGsmSignal() != null) {
            switch (car.getGsmSignal()) {
                case 0:
                    break;
                case 1:
                    break;
                case 2:
                    break;
                case 3:
                    break;
                case 4:
                    break;
                case 5:
                    break;
            }
        }
        //BatteryLvl
        if (car.getBatteryLvl() != null) {

            // The raw value is divided by 1000 and truncated toward zero: 8700 gives 8, which
            // picks battery_5_9, and 4999 gives 4, which picks battery_0_5.
            int level = (int) (car.getBatteryLvl() / 1000f);
            if (level < 5) {
                ivBattery.setImageResource(R.drawable.battery_0_5);
            } else if (level < 9) {
                ivBattery.setImageResource(R.drawable.battery_5_9);
            } else {
                ivBattery.setImageResource(R.drawable.battery_over_9);
            }

        } else {
            // Null means no reading and gets its own icon.
            ivBattery.setImageResource(R.drawable.battery_not_connected);
        }
    }
}
