/*
 * Result subtype holding a list of Notification entries from the "data" key.
 */
package com.renrador.android.json;

import com.google.gson.annotations.Expose;
import com.renrador.android.model.Notification;

import java.util.List;

public class NotificationsResult extends Result {

	
	@Expose
	List<Notification> data;
	
	public List<Notification> getData() {
		return data;
	}
	
}
