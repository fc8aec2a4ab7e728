/*
 * Builds a BarsView from the reply's list of days and puts it in as the only child of the graph
 * container. The static helpers label and km turn each Day into the text and the value that the
 * view draws and lists in its content description. BarsView keeps the list it was given and
 * recomputes the scale on every draw, so the tallest day always reaches the top of the drawing
 * area.
 */
package com.renrador.android.view.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import com.renrador.android.R;
import com.renrador.android.json.DashboardResult;
import com.renrador.android.model.Day;

import java.util.List;
import java.util.Locale;

/**
 * Draws the dashboard reply's days as bars, one per day, as tall as its km, into the dashboard
 * layout's container R.id.graph.
 */
public class DashboardGraphNew {

    private final Context context;

    public DashboardGraphNew(Context context) {
        this.context = context;
    }

    /**
     * Replaces whatever R.id.graph holds in view with bars for result's days. Does nothing when
     * the layout has no such container or the reply no days.
     */
    public void initGraph(View view, DashboardResult result) {
        // findViewById returns null when the given layout lacks the container.
        ViewGroup container = view.findViewById(R.id.graph);
        List<Day> days = result.getData();
        // An empty list still replaces the old bars, with a view that draws nothing.
        if (container == null || days == null) {
            return;
        }
        BarsView bars = new BarsView(context, days);
        container.removeAllViews();
        container.addView(bars, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** A day's label: "dd.MM" for a "yyyy-MM-dd..." day, the text as it came otherwise. */
    static String label(String day) {
        if (day == null) {
            return "";
        }
        // Only the dash positions are checked. A ten-character year-month-day text keeps
        // characters 8-9, then 5-6, joined by a dot; anything shorter or shaped differently is
        // shown as it came.
        if (day.length() >= 10 && day.charAt(4) == '-' && day.charAt(7) == '-') {
            return day.substring(8, 10) + "." + day.substring(5, 7);
        }
        return day;
    }

    static double km(Day day) {
        // A missing km counts as 0, both for the bar height and for the text.
        return day.getKm() != null ? day.getKm() : 0;
    }

    /** Bars with the km above each one and the day under it. */
    static class BarsView extends View {
        private final List<Day> days;
        private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        BarsView(Context context, List<Day> days) {
            super(context);
            this.days = days;
            float density = context.getResources().getDisplayMetrics().density;
            barPaint.setColor(Color.rgb(0x3f, 0x8f, 0xd2));
            textPaint.setColor(Color.DKGRAY);
            textPaint.setTextSize(10 * density);
            textPaint.setTextAlign(Paint.Align.CENTER);
            // Screen readers get one entry per day, with its label and km, since the drawing
            // itself exposes no text to accessibility services.
            StringBuilder description = new StringBuilder();
            for (Day day : days) {
                if (description.length() > 0) {
                    description.append("; ");
                }
                description.append(label(day.getDay())).append(": ").append(formatKm(km(day))).append(" km");
            }
            setContentDescription(description.toString());
        }

        static String formatKm(double km) {
            // Locale.US keeps the dot as decimal separator: 12.34 becomes "12.3".
            return String.format(Locale.US, "%.1f", km);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (days.isEmpty()) {
                return;
            }
            // The scale is the largest km in the list. It is 0 when every day is 0, which keeps
            // all bars flat instead of dividing by zero.
            double max = 0;
            for (Day day : days) {
                max = Math.max(max, km(day));
            }
            // One text line of height is kept above the bar area for the km values, and one below
            // it for the day labels.
            float lineHeight = textPaint.getTextSize() * 1.4f;
            float width = getWidth() - getPaddingLeft() - getPaddingRight();
            float bottom = getHeight() - getPaddingBottom() - lineHeight;
            float top = getPaddingTop() + lineHeight;
            // Each day gets an equal slot, and its bar fills the middle 60% of it.
            float slot = width / days.size();
            float barWidth = slot * 0.6f;
            for (int i = 0; i < days.size(); i++) {
                Day day = days.get(i);
                double km = km(day);
                // With a max of 200 km, a day of 50 km and a bar area of 300 px, the bar is 75 px
                // tall, rising from bottom.
                float barHeight = max > 0 ? (float) (km / max) * (bottom - top) : 0;
                float center = getPaddingLeft() + slot * i + slot / 2;
                canvas.drawRect(center - barWidth / 2, bottom - barHeight, center + barWidth / 2, bottom, barPaint);
                // The km text sits just above the top of its bar; the label baseline sits just
                // below bottom.
                canvas.drawText(formatKm(km), center, bottom - barHeight - lineHeight * 0.3f, textPaint);
                canvas.drawText(label(day.getDay()), center, bottom + lineHeight * 0.9f, textPaint);
            }
        }
    }
}
