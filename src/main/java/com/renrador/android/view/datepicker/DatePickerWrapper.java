/*
 * Drives a Gallery of DAYS day cells through an inner adapter whose item pos maps to today minus
 * (DAYS - 1 - pos) days. The selected position is the only piece of state. The constructor selects
 * the last cell, the item listener updates the position on the user's moves and then calls the
 * listener, and getCurrentDate turns the position back into a date. A listener set later still
 * hears every change, since the field is read at call time.
 */
package com.renrador.android.view.datepicker;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Turns a Gallery into a strip of days that ends with today, which is chosen at first.
 * The listener hears only later selection changes (the user's), never the first day: the callers
 * load that one themselves with getCurrentDate().
 */
public class DatePickerWrapper {

    /** How many days the strip holds, today included. */
    static final int DAYS = 365;

    /** Today at 00:00 when the strip was built; the last item. */
    private final Date today;
    /**
     * Adapter position of the chosen day, from 0 to DAYS - 1; it starts on today, the last cell.
     */
    private int position = DAYS - 1;
    private OnDateChanged listener;

    public DatePickerWrapper(Gallery gallery) {
        // Fixed at construction: after midnight, the last cell still shows the day the strip was
        // built.
        today = startOfDay(new Date());
        // Selection callbacks wait until a fling stops, so the cells passed during a fling do not
        // each fire the listener.
        gallery.setCallbackDuringFling(false);
        gallery.setAdapter(new DaysAdapter(gallery.getContext()));
        // Set before the listener is attached, and position already matches it, so this first
        // selection is never passed on.
        gallery.setSelection(position);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The gallery also reports the first selection once it is laid out: that day is
                // already the current one, so only a different day is passed on.
                if (pos == position) {
                    return;
                }
                position = pos;
                if (listener != null) {
                    listener.onDateChanged(getCurrentDate());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void setOnDateChangedListener(OnDateChanged listener) {
        this.listener = listener;
    }

    /** The chosen day at 00:00 local time; today until the user picks another. */
    public Date getCurrentDate() {
        return dateAt(position);
    }

    private Date dateAt(int pos) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        // pos DAYS - 1 (364) adds 0 days and gives today; pos 0 adds -364. Adding calendar days
        // keeps 00:00 across daylight-saving changes, where fixed 24-hour spans would not.
        calendar.add(Calendar.DAY_OF_YEAR, pos - (DAYS - 1));
        return calendar.getTime();
    }

    private static Date startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Fields are zeroed in the default time zone.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    private class DaysAdapter extends BaseAdapter {
        private final Context context;
        /**
         * No locale is given, so labels use the default locale at the time the adapter is built.
         */
        private final SimpleDateFormat weekDay = new SimpleDateFormat("EEE");
        private final SimpleDateFormat dayMonth = new SimpleDateFormat("dd.MM");
        /**
         * State lists match in order: selected comes first and gives black, and the empty set
         * matches every other cell and gives gray. Swapped, every cell would be gray.
         */
        private final ColorStateList textColors = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{Color.BLACK, Color.GRAY});

        DaysAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return DAYS;
        }

        @Override
        public Date getItem(int pos) {
            return dateAt(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // The Gallery hands back an earlier cell, which is reused and only relabelled.
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = new TextView(context);
                float density = context.getResources().getDisplayMetrics().density;
                // At density 2.0 this gives 16 px of padding at the sides and 8 px at the top and
                // bottom.
                int padding = (int) (8 * density);
                textView.setPadding(padding, padding / 2, padding, padding / 2);
                // Equal cells, whatever the labels measure.
                textView.setMinWidth((int) (56 * density));
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(textColors);
            }
            Date date = getItem(pos);
            textView.setText(weekDay.format(date) + "\n" + dayMonth.format(date));
            return textView;
        }
    }
}
