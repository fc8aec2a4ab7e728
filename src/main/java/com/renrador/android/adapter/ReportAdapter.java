/*
 * Lists the reports of one report group by name. The count, items and ids all read the group's
 * report list on every call, so changes to that list show after notifyDataSetChanged. Rows are
 * inflated anew each time.
 */
package com.renrador.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrador.android.MainActivity;
import com.renrador.android.R;
import com.renrador.android.model.Report;
import com.renrador.android.model.ReportGroup;

public class ReportAdapter extends BaseAdapter {

    LayoutInflater inflater;
    MainActivity activity;
    ReportGroup reportGroup;

    public ReportAdapter(MainActivity mainActivity, ReportGroup reportGroup) {
        this.activity = mainActivity;
        this.reportGroup = reportGroup;
        this.inflater = LayoutInflater.from(mainActivity);
    }

    public int getCount() {
        return reportGroup.getReportList().size();
    }

    public Report getItem(int position) {
        return reportGroup.getReportList().get(position);
    }

    public long getItemId(int position) {
        // The id is the report's own id rather than its position, so it stays with the report if
        // the list is reordered.
        return reportGroup.getReportList().get(position).getId();
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        final Report report = getItem(position);
        View v = inflater.inflate(R.layout.item_report_item, null);
        final TextView textView = v.findViewById(R.id.textView);

        textView.setText(report.getName());
        return v;
    }

}
