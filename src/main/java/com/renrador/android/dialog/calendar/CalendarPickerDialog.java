/*
 * Static helper that shows a range calendar in an AlertDialog, bounded by minDate and maxDate, and
 * reports the chosen range to a listener. OK accepts only a non-empty range within a single month,
 * and the end is moved to the last second of its last day. Cancel closes the dialog without
 * calling the listener.
 */
package com.renrador.android.dialog.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.renrador.android.R;
import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarPickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarPickerDialog {

    public static void show(final Activity activity, Date minDate, Date maxDate, final OnRangeSelectedListener listener) {

        final View dialogView = activity.getLayoutInflater()
                .inflate(R.layout.calendar_picker_dialog, null, false);

        // The layout's root view must itself be a CalendarPickerView for this cast to succeed.
        final CalendarPickerView calendarPickerView = (CalendarPickerView) dialogView;
        List<CalendarCellDecorator> decorators = new ArrayList<>();
        decorators.add(new SampleDecorator());
        calendarPickerView.setDecorators(decorators);

        calendarPickerView.init(minDate, maxDate)
                .inMode(CalendarPickerView.SelectionMode.RANGE);
        // Today is preselected when the calendar opens.
        calendarPickerView.selectDate(new Date());

        final AlertDialog theDialog =
                new AlertDialog.Builder(activity)
                        .setView(dialogView)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ok, null)
                        .create();
        // The positive button exists only once the dialog is shown, so its click handler is
        // replaced here; this keeps the dialog open on invalid input instead of letting
        // AlertDialog dismiss it automatically.
        theDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                calendarPickerView.fixDialogDimens();
                Button button = theDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        List<Date> selectedDates = calendarPickerView.getSelectedDates();

                        // With nothing selected, OK does nothing and the dialog stays open.
                        if (selectedDates.size() > 0) {
                            Date firstDate = selectedDates.get(0);
                            Date lastDate = selectedDates.get(selectedDates.size() - 1);

                            // Compares only the month fields, which Date.getMonth returns as 0 to
                            // 11.
                            if (firstDate.getMonth() != lastDate.getMonth()) {
                                Toast.makeText(activity, R.string.notSameMonthError, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            Calendar endCalendar = Calendar.getInstance();
                            endCalendar.setTime(selectedDates.get(selectedDates.size() - 1));
                            // Adding a day and then subtracting a second makes the end inclusive:
                            // a last date at 00:00:00 becomes 23:59:59 of the same day.
                            endCalendar.add(Calendar.DAY_OF_YEAR, 1);
                            endCalendar.add(Calendar.SECOND, -1);
                            listener.onRangeSelected(selectedDates.get(0), endCalendar.getTime());

                            theDialog.dismiss();
                        }
                    }
                });
            }
        });

        theDialog.show();
    }
}
