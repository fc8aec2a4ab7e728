/*
 * Callback through which DatePickerWrapper passes a newly picked day to its single listener.
 */
package com.renrador.android.view.datepicker;

import java.util.Date;

/**
 * Told by DatePickerWrapper when the user picks another day. date is that day at 00:00.
 */
public interface OnDateChanged {
    void onDateChanged(Date date);
}
