/*
 * Inflates the indicators row before each test and drives IndicatorsController.updateSensors with
 * a Car whose fields each test varies. It then reads back which drawable resource each ImageView
 * was given, or what text and visibility a view has. Every test starts from a car reported just
 * now, so the time-based choices begin from a fresh report.
 */
package com.renrador.android.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrador.android.R;
import com.renrador.android.model.Car;
import com.renrador.android.utils.TimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The sensor icons of a car row (layout indicators, as the right menu and the car popup use it). */
@RunWith(RobolectricTestRunner.class)
public class IndicatorsControllerTest {
    /**
     * Declared long, so the age products below are computed in long arithmetic before being
     * subtracted from currentTimeMillis.
     */
    private static final long MINUTE = 60 * 1000L;

    private Context context;
    private View row;
    private Car car;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Inflated without a parent, so the root's layout params are dropped; only the child views
        // are looked up here.
        row = LayoutInflater.from(context).inflate(R.layout.indicators, null);
        car = new Car();
        // A car with no time falls to the oldest connection icon, as the age test shows, so each
        // test starts from the current moment instead.
        car.setTime(TimeUtils.toNmDateSendFormatWithSeconds(new Date()));
    }

    /**
     * Reruns the update on the current car and returns the resource id that the view's drawable
     * was created from, read through Robolectric's drawable shadow.
     */
    private int icon(int viewId) {
        IndicatorsController.updateSensors(row, car);
        return shadowOf(((ImageView) row.findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void parkedCarHidesItsSpeed() {
        car.setSpeed(45);
        IndicatorsController.updateSensors(row, car);
        // While the car is not parked, the speed shows and the parking icon is INVISIBLE, which
        // still keeps its space in the row.
        assertEquals("45 " + context.getString(R.string.speedKmh), ((TextView) row.findViewById(R.id.tvSpeed)).getText().toString());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.ivParking).getVisibility());

        car.setParking(1);
        // Parking 1 empties the speed text and makes the parking icon visible.
        IndicatorsController.updateSensors(row, car);
        assertEquals("", ((TextView) row.findViewById(R.id.tvSpeed)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivParking).getVisibility());
    }

    @Test
    public void satelliteCountPicksTheLocationIcon() {
        int[] sats = {2, 3, 4, 5, 6, 7};
        // Bands by satellite count: 2 gives sat0_2, 3 and 4 give sat3_4, 5 and 6 give sat5_6, and
        // 7 already gives the top icon.
        int[] icons = {R.drawable.sat0_2, R.drawable.sat3_4, R.drawable.sat3_4, R.drawable.sat5_6, R.drawable.sat5_6, R.drawable.sat_over_9999};
        for (int i = 0; i < sats.length; i++) {
            car.setSat(sats[i]);
            assertEquals("sat " + sats[i], icons[i], icon(R.id.ivLocation));
        }
    }

    /** Age of the last report: under 20 min, 1 h, 24 h, 3 days, older; a car without a time shows the oldest. */
    @Test
    public void reportAgePicksTheConnectionIcon() {
        // Each age sits just past a band edge: 19 min is under 20, 21 min is over it, 61 min is
        // over an hour, 25 h is over a day and 73 h is over three days.
        long[] ages = {19 * MINUTE, 21 * MINUTE, 61 * MINUTE, 25 * 60 * MINUTE, 73 * 60 * MINUTE};
        int[] icons = {R.drawable.connection_20min, R.drawable.connection_20_1h, R.drawable.connection_1h_24h,
                R.drawable.connection_24h_3d, R.drawable.connection_over_3d};
        for (int i = 0; i < ages.length; i++) {
            // Ages are counted back from the clock now, so the one-minute margin around each edge
            // absorbs the time the run takes.
            car.setTime(TimeUtils.toNmDateSendFormatWithSeconds(new Date(System.currentTimeMillis() - ages[i])));
            assertEquals("age " + ages[i], icons[i], icon(R.id.ivConnection));
        }
        // A null time must not throw; it falls to the over-three-days icon.
        car.setTime(null);
        assertEquals(R.drawable.connection_over_3d, icon(R.id.ivConnection));
    }

    /** Ignition -1, 0, 1 pick the key; another value keeps the row's key. */
    @Test
    public void ignitionPicksTheKeyIcon() {
        int[] states = {-1, 0, 1};
        int[] icons = {R.drawable.key_passive, R.drawable.key_not_active, R.drawable.key_active};
        for (int i = 0; i < states.length; i++) {
            car.setIgnition(states[i]);
            assertEquals("ignition " + states[i], icons[i], icon(R.id.ivIgnition));
        }
        // Value 2 matches no case, so the view keeps the key_active left by the last loop step;
        // the check depends on that order.
        car.setIgnition(2);
        assertEquals(R.drawable.key_active, icon(R.id.ivIgnition));
    }

    /** Battery level in millivolts: under 5 V, under 9 V, 9 V and more. */
    @Test
    public void batteryLevelPicksTheBatteryIcon() {
        // The pairs 4999/5000 and 8999/9000 pin both edges: 5000 already gives the middle icon and
        // 9000 the top one.
        float[] levels = {4999, 5000, 8999, 9000};
        int[] icons = {R.drawable.battery_0_5, R.drawable.battery_5_9, R.drawable.battery_5_9, R.drawable.battery_over_9};
        for (int i = 0; i < levels.length; i++) {
            car.setBatteryLvl(levels[i]);
            assertEquals("battery " + levels[i], icons[i], icon(R.id.ivBattery));
        }
    }
}
