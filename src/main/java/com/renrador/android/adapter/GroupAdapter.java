/*
 * Shows vehicle groups as checkboxes on the monitoring map and applies each toggle to the group's
 * cars. getView sets a row's checked state from the map fragment. onCheckedChanged marks the
 * group, updates markers and hints for its cars, saves the changed cars and the group through the
 * database helper, and then redraws the car list in the activity's right menu. The checkbox tag
 * carries the row position, so one listener serves every row.
 */
package com.renrador.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.android.gms.maps.model.Marker;
import com.renrador.android.R;
import com.renrador.android.database.HelperFactory;
import com.renrador.android.fragment.MonitoringMapFragment;
import com.renrador.android.model.Car;
import com.renrador.android.model.Group;

import java.sql.SQLException;
import java.util.List;

public class GroupAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

	List<Group> groups;
	private Marker hint;
	private final LayoutInflater inflater;
	private MonitoringMapFragment mapFragment;

	public GroupAdapter(MonitoringMapFragment mapFragment, final List<Group> groups) {
		this.groups = groups;
		this.mapFragment = mapFragment;
		this.inflater = LayoutInflater.from(mapFragment.getMainActivity());
	}

	public int getCount() {
		return groups.size();
	}

	public Group getItem(int position) {
		return groups.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final View v = inflater.inflate(R.layout.item_group, null);
		final CheckBox checkBox = v.findViewById(R.id.checkBox);
		checkBox.setText(getItem(position).getName());
		checkBox.setOnCheckedChangeListener(this);
		checkBox.setTag(position);
		// The listener and tag are set before this call. So when the stored state is checked,
		// setChecked fires onCheckedChanged and runs the full update, including the database
		// writes, while the row is being built.
		checkBox.setChecked(mapFragment.getChecked(getItem(position)));
		return v;
	}

	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		final Group group = getItem((Integer) buttonView.getTag());
		group.setChecked(buttonView.isChecked());

		// The car list comes from the activity's manager for this group; the group id check below
		// still decides which cars are changed.
		final List<Car> cars = mapFragment.getMainActivity().getManager().getCarsForGroup(group);

		for (final Car car : cars) {
			// Only cars with a known position, meaning not at 0,0, get a marker refresh here. Each
			// such car's hint visibility follows the checkbox before the group id is checked.
			if (car.getLatitude() != 0 || car.getLongitude() != 0) {
				mapFragment.refreshMarkers(car);
				hint = car.getHint();
				if (hint != null) {
					hint.setVisible(isChecked);
				}
			}
			// Cars in this group take the new checked state, get their marker refreshed and are
			// saved. A failed save is only logged and the loop continues.
			if (car.getGroupId() == group.getId()) {
				car.setChecked(isChecked);
				mapFragment.refreshMarkers(car);
				try {
					HelperFactory.getHelper().getCarDao().createOrUpdate(car);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		
		try {
			HelperFactory.getHelper().getGroupDao().createOrUpdate(group);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// The right menu's car list shows each car's checked state, so it is told to redraw after
		// the change.
		mapFragment.getMainActivity().getRightMenuController().getCarAdapter().notifyDataSetChanged();
	}

}
