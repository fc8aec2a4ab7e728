/*
 * Gson fills name and reportList from the reply; setReportList lets a caller replace the reports,
 * and a reply without the key leaves the list null.
 */
package com.renrador.android.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A tab of the report list: its title and its reports.
 */
public class ReportGroup {

    @Expose
    String name;

    @Expose
    List<Report> reportList;

    public String getName() {
        return name;
    }

    public List<Report> getReportList() {
        return reportList;
    }

    public void setReportList(List<Report> reportList) {
        this.reportList = reportList;
    }
}
