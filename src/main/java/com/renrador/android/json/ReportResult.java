/*
 * Result subtype that holds report groups.
 */
package com.renrador.android.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renrador.android.model.ReportGroup;

import java.util.List;

public class ReportResult extends Result {
	
	/**
	 * Read from the JSON key "report", not "reports".
	 */
	@Expose
	@SerializedName("report")
	List<ReportGroup> reports;
	
	public List<ReportGroup> getReportGroups() {
		return reports;
	}

}
