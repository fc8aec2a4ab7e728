/*
 * Calendar cell decorator that labels each cell with its day of the month, e.g. 7 for the 7th.
 */
package com.renrador.android.dialog.calendar;

import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarCellView;

import java.util.Date;

public class SampleDecorator implements CalendarCellDecorator {
    @Override
    public void decorate(CalendarCellView cellView, Date date) {
        cellView.setText(Integer.toString(date.getDate()));
    }
}
