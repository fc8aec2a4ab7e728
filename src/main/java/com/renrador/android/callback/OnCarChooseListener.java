/*
 * Single-method listener that a car selector calls with the chosen car's id.
 */
package com.renrador.android.callback;

/**
 * A car was picked in a car selector; null means all cars.
 */
public interface OnCarChooseListener {

    void onCarChoose(Integer carId);
}
