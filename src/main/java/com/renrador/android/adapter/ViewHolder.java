/*
 * Holds a row's looked-up views so a recycled row is bound without repeated findViewById calls.
 */
package com.renrador.android.adapter;

import android.view.View;
import android.widget.TextView;

 class ViewHolder {
    TextView tvMinAddress;
    TextView tvMinTime;
    TextView tvMidDistance;
    TextView tvMidTime;
    TextView tvMaxAddress;
    TextView tvMaxTime;
    TextView tvParkingTime;
    View trParkingRow;
}
