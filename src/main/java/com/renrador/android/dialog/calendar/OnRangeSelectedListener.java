package com.renrador.android.dialog.calendar;

import java.util.Date;

/**
 * Callback that receives the start and end of a chosen date range.
 */
public interface OnRangeSelectedListener {

    void onRangeSelected(Date startDate, Date endDate);
}
