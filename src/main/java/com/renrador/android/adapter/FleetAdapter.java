/*
 * Lists fleets, showing each fleet's name, user count and object count in a row layout. Item ids
 * are list positions, and every row is inflated anew without reusing convertView.
 */
package com.renrador.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrador.android.R;
import com.renrador.android.model.Fleet;

import java.util.List;

public class FleetAdapter extends BaseAdapter {

	LayoutInflater inflater;
	Context context;
	List<Fleet> fleets;

	public FleetAdapter(List<Fleet> data, Context context) {
		this.fleets = data;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return fleets.size();
	}

	public Fleet getItem(int position) {
		return fleets.get(position);
	}

	public long getItemId(int position) {
		// Because the id is the position, it belongs to the slot rather than to the fleet and
		// changes if the list is reordered.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final Fleet fleet = getItem(position);

		View v = inflater.inflate(R.layout.item_fleet, null);
		final TextView fleetName = v.findViewById(R.id.tvFleetName);
		final TextView usersCount = v.findViewById(R.id.tvUsersCount);
		final TextView objectsCount = v.findViewById(R.id.tvObjectsCount);

		// Appending "" turns each value into text, so an int count is never taken by setText as a
		// resource id. A null name shows as "null".
		fleetName.setText(fleet.getName() + "");
		usersCount.setText(fleet.getUserCount() + "");
		objectsCount.setText(fleet.getObjectCount() + "");

		return v;
	}

}
