/*
 * Lists every stored fleet with its car count and makes one fleet the active fleet in MaxTrack.
 * Each time the view is created it picks the first fleet; a tap picks the tapped fleet and then
 * makes the main activity rebuild around it. Every resume also clears the static
 * DashboardFragment.dashboardResult.
 */
package com.renrador.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renrador.android.R;
import com.renrador.android.adapter.FleetAdapter;
import com.renrador.android.application.MaxTrack;
import com.renrador.android.model.Fleet;

import java.sql.SQLException;
import java.util.List;

public class FleetListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Holds rows in the same order as the adapter, so a click position indexes it directly. It
     * stays null if the first query fails.
     */
    private List<Fleet> fleets;

	@Override
	public void onResume() {
		super.onResume();
		DashboardFragment.dashboardResult=null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
		View root = inflater.inflate(R.layout.fragment_fleet_list, null);

		FleetAdapter adapter;
		ListView listView = root.findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		try {
            // Each count comes from the car/group/fleet link rows that LoginFragment writes. An
            // SQLException stops the loop and is only printed, and the adapter is still set.
            fleets = getDatabaseHelper().getFleetDao().queryForAll();
		    for (Fleet fleet : fleets)
            {
                fleet.setObjectCount(getDatabaseHelper().getCarGroupFleetDao().getCarCount(fleet));
            }
		} catch (SQLException e) {
			e.printStackTrace();
		}
		adapter = new FleetAdapter(fleets, getActivity());
		listView.setAdapter(adapter);
		// Runs on every view creation, so the active fleet goes back to the first fleet even after
		// another was tapped.
		if(fleets!=null&&fleets.size()>0){
			MaxTrack.setActiveFleet(fleets.get(0));
			getMainActivity().updateFleetText();
		}
		return root;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The order matters: the fleet is set first, so every rebuild step below reads the new
		// fleet.
		MaxTrack.setActiveFleet(fleets.get(position));
		getMainActivity().recycleManager();
		getMainActivity().initData();
		getMainActivity().getRightMenuController().initRightMenuData();
		getMainActivity().showInitFragment(getActivity().getIntent());
		getMainActivity().updateFleetText();
	}
}
