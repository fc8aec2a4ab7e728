/*
 * Shows the reports of one group as a list and opens a criteria screen for the tapped report. The
 * group index comes from the arguments set by the parent pager's adapter, and the group itself is
 * read from the parent fragment's static list. Each time its view is created it also marks every
 * fleet group, and every car in each group, as checked in the activity's manager.
 */
package com.renrador.android.fragment.report;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renrador.android.R;
import com.renrador.android.adapter.ReportAdapter;
import com.renrador.android.fragment.BaseFragment;
import com.renrador.android.manager.CGFManager;
import com.renrador.android.model.Car;
import com.renrador.android.model.Group;

import java.util.List;

public class ReportPageFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Index of the group this page shows, taken from the pager adapter's arguments.
     */
    int position = 0;
    CGFManager manager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        position = bundle.getInt("position");
        manager = getMainActivity().getManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.pager_fragment_report, null);

        ListView listView = v.findViewById(R.id.listView);

        ReportAdapter adapter = new ReportAdapter(getMainActivity(), getReportFragment().getReportGroups(position));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        List<Group> fleetGroups = manager.getFleetGroupsList();

        for (Group fleetGroup : fleetGroups) {
            List<Car> cars = manager.getCarsForGroup(fleetGroup);

            fleetGroup.setChecked(true);

            for (Car car : cars) {
                car.setChecked(true);
            }
        }

        return v;
    }

    private ReportFragment getReportFragment() {
        // The cast holds only while this page is a child of ReportFragment, which is how that
        // fragment's adapter creates it.
        return (ReportFragment) getParentFragment();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int reportPosition, long id) {
        ReportCriteriaFragment fragment = new ReportCriteriaFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", reportPosition);
        // The criteria screen receives both indices: position is the report within the group, and
        // groupId is this page's group index.
        bundle.putInt("groupId", position);
        fragment.setArguments(bundle);

        getMainActivity().getFragmentHelper().replaceFragment(R.id.root, fragment, "ReportCriteriaFragment" + reportPosition);
    }
}
