/*
 * Result subtype holding a list of Track entries and the string tbl.
 */
package com.renrador.android.json;

import com.google.gson.annotations.Expose;
import com.renrador.android.model.Track;

import java.util.List;

public class TrackingDayMapResult extends Result {

    @Expose
	List<Track> tracks;
	
	@Expose
	String tbl;

	public List<Track> getTracks() {
		return tracks;
	}

	public String getTbl() {
		return tbl;
	}
	
	
}
