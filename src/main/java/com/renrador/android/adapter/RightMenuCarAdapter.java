/*
 * Backs a two-level car menu. The outer level lists fleet groups, each with a checkbox, and each
 * car under a group is shown as its own nested expandable list driven by SecondLevelCarAdapter.
 * That nested list's header row toggles the car on the map, and its child row offers report, map,
 * day-map and dashboard actions. Checkbox changes flow from the listeners into the Car and Group
 * models, into the map fragment's markers, and into the database through lazily created DAOs. The
 * adapter keeps its own copies of the manager's group list and group-to-cars map, and setData and
 * the filter clear and refill those copies.
 */
package com.renrador.android.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.renrador.android.MainActivity;
import com.renrador.android.R;
import com.renrador.android.activity.DashboardActivity;
import com.renrador.android.activity.DayMapActivity;
import com.renrador.android.controller.IndicatorsController;
import com.renrador.android.database.CarDao;
import com.renrador.android.database.DatabaseHelper;
import com.renrador.android.database.GroupDao;
import com.renrador.android.fragment.MonitoringMapFragment;
import com.renrador.android.fragment.report.ReportHelper;
import com.renrador.android.manager.CGFManagerImpl;
import com.renrador.android.model.Car;
import com.renrador.android.model.Group;
import com.renrador.android.view.CustExpListview;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class RightMenuCarAdapter extends BaseExpandableListAdapter implements View.OnClickListener,
                                                                              CompoundButton.OnCheckedChangeListener,
		Filterable
{
	public static final String TAG = "rightmenucaradapter";

	Filter filter;

	LayoutInflater inflater;

	private List<Group> groups;

	/**
	 * Maps each group to the cars listed under it; getChildrenCount and getChild look cars up here
	 * by the group found at that position in groups.
	 */
	private HashMap<Group, List<Car>> groupListHashMap;

	private CGFManagerImpl manager;

	MainActivity context;

	private final float scale;

	private CarDao carDao;

	private GroupDao groupDao;

	private View v;

	/**
	 * Holds every nested car list created in getChildView, so a header click in one of them can
	 * expand the others.
	 */
	private Set<CustExpListview> custExpListviews;

	/**
	 * Read each time a nested row is bound, where it shows or hides the show-on-map button and the
	 * checked car's row, so a change affects only rows bound afterwards.
	 */
	private boolean showOnMapVisible = true;

	private boolean checkBoolean = false;

	public Group group;
	private Car car;

	/**
	 * Copies the manager's groups and map into collections owned by the adapter, so later clears
	 * during filtering or setData leave the manager's own collections untouched.
	 */
	public RightMenuCarAdapter(MainActivity context, CGFManagerImpl manager)
	{
		this.context = context;
		this.manager = manager;
		inflater = LayoutInflater.from(context);
		scale = context.getResources().getDisplayMetrics().density;
		groups = new ArrayList<Group>();
		groupListHashMap = new LinkedHashMap<>();
		groups.addAll(manager.getFleetGroupsList());
		groupListHashMap.putAll(manager.getGroupCars());
		custExpListviews = new HashSet<CustExpListview>();
	}

	/**
	 * Group checkbox handler: applies the new state to the group and to each of its cars,
	 * refreshing and saving each car, then saves the group. When the map holds no list for the
	 * group, only the in-memory flag changes and nothing is saved. A failed save is printed and
	 * the loop goes on with the next car.
	 */
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
	{

		Group group = (Group)compoundButton.getTag();
		group.setChecked(isChecked);
		List<Car> children = groupListHashMap.get(group);
		if (children != null)
		{
			for (Car car : children)
			{
				car.setChecked(isChecked);
				notifyDataSetChanged();
				context.getMapFragment().refreshMarkers(car);

				try
				{
					getCarDao().createOrUpdate(car);
				}
				catch (SQLException e)
				{
					e.printStackTrace();
				}
			}

			try
			{
				getGroupDao().createOrUpdate(group);
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}

		notifyDataSetChanged();

	}

	/**
	 * Car checkbox handler for the nested header row. Marker and camera work happens only when
	 * both coordinates are non-zero; the camera then centres on the car at zoom 10 on both check
	 * and uncheck. The car is saved in every case.
	 */
	CompoundButton.OnCheckedChangeListener carVisibility = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
		{

			Car car = (Car)compoundButton.getTag();
			car.setChecked(isChecked);
			if (car.getLatitude() != 0 && car.getLongitude() != 0)
			{
				context.getMapFragment().refreshMarkers(car);

				Marker marker = car.getHint();
				if (marker != null)
				{
					marker.setVisible(isChecked);
					CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(car.getLatitude(), car.getLongitude()), 10);

					MonitoringMapFragment.googleMap.moveCamera(center);
				}
				else
				{
					Log.i(TAG, "marker is null");
				}
			}
			try
			{
				getCarDao().createOrUpdate(car);
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
	};

	/**
	 * When a nested list's header is clicked, every other registered nested list expands its group
	 * 0; returning false lets the clicked list expand or collapse itself as usual.
	 */
	ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener()
	{
		@Override
		public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id)
		{
			Iterator<CustExpListview> iterator = custExpListviews.iterator();
			while (iterator.hasNext())
			{
				CustExpListview next = iterator.next();
				
				if (next != null && expandableListView != next)
				{
					next.expandGroup(0);
				}
			}

			return false;
		}
	};

	/**
	 * Created on first use from a new DatabaseHelper and cached for later calls.
	 */
	private GroupDao getGroupDao()
	{
		if (groupDao == null)
		{
			groupDao = new DatabaseHelper(context).getGroupDao();
		}
		return groupDao;
	}

	/**
	 * Same lazy creation and caching as getGroupDao, for cars.
	 */
	private CarDao getCarDao()
	{
		if (carDao == null)
		{
			carDao = new DatabaseHelper(context).getCarDao();
		}
		return carDao;
	}

	/**
	 * Shared click handler for the action views in nested rows; it acts only when the view's tag
	 * is a Car and picks the action by view id.
	 */
	@Override
	public void onClick(View view)
	{
		Object tag = view.getTag();

		if (tag != null && tag instanceof Car)
		{
			Car car = (Car)tag;

			switch (view.getId())
			{
				case R.id.detailedReport:
					ReportHelper.showReportOnNewActivity(context, car, 1, context.getString(R.string.detailedReport));
					break;
				// The show-on-map button and a tap on the car row run the same steps: the car is
				// marked checked before its marker is refreshed, then handed to the map fragment
				// as if its cluster item were clicked.
				case R.id.showOnMap:

					context.getRightMenuController().getToggleDrawer();
					car.setChecked(true);
					context.getMapFragment().refreshMarkers(car);
					context.getMapFragment().onClusterItemClick(car);
					break;
				case R.id.item:
					context.getRightMenuController().getToggleDrawer();
					car.setChecked(true);
					context.getMapFragment().refreshMarkers(car);
					context.getMapFragment().onClusterItemClick(car);
					break;
				case R.id.dayMap:
					// Passes the car id as an int extra under "carId".
					Bundle bundle = new Bundle();
					bundle.putInt("carId", car.getId());
					Intent intent = new Intent(context, DayMapActivity.class);
					intent.putExtras(bundle);
					context.startActivity(intent);
					break;
				case R.id.dashboard:
					// DashboardActivity receives the car id the same way, as an int under "carId".
					context.startActivity(new Intent(context, DashboardActivity.class).putExtra("carId", car.getId().intValue()));
					break;

			}
		}

	}

	Handler mHandler = new Handler();

	/**
	 * Built once and reused. performFiltering runs off the UI thread and only reads the manager;
	 * publishResults runs on the UI thread and is where the filter changes the adapter's
	 * collections.
	 */
	@Override
	public Filter getFilter()
	{
		if (filter == null)
		{
			filter = new Filter()
			{
				class CustomFiler extends Filter.FilterResults
				{
					public List<Group> groups = new ArrayList<>();
					public HashMap<Group, List<Car>> cars = new HashMap<>();
				}

				@Override
				protected FilterResults performFiltering(CharSequence constraint)
				{
					CustomFiler filteredResults = new CustomFiler();

					// An empty or null query restores every group with all its cars, and count is
					// the number of groups.
					if (constraint == null || constraint.length() == 0)
					{

						filteredResults.cars = manager.getGroupCars();

						filteredResults.groups = manager.getFleetGroupsList();
						filteredResults.count = manager.getFleetGroupsList().size();
						return filteredResults;
					}

					// Keeps a car when its name or number contains the query, ignoring case; for
					// query "ab", a car named "Cab 7" matches. Groups with no matching car are
					// dropped, and count becomes the number of groups kept.
					List<Group> matchedGroups = manager.getFleetGroupsList();
					List<Car> searchedCars;
					List<Car> newList;
					for (Group group : matchedGroups)
					{
						newList = new ArrayList<>();
						searchedCars = manager.getCarsForGroup(group);
						for (Car car : searchedCars)
						{
							if (car.getName() != null && car.getName().toLowerCase().contains(constraint.toString().toLowerCase()) ||
									car.getNumber() != null && car.getNumber().toLowerCase().contains(constraint.toString().toLowerCase()))
							{
								newList.add(car);
							}
						}
						if (newList.size() > 0)
						{
							filteredResults.groups.add(group);
							filteredResults.cars.put(group, newList);
						}
					}
					filteredResults.count = filteredResults.groups.size();

					return filteredResults;
				}

				@Override
				protected void publishResults(CharSequence constraint, FilterResults results)
				{

					// With no matches, groups and groupListHashMap are emptied and the list is
					// invalidated.
					if (results.count == 0)
					{
						groups.clear();
						groupListHashMap.clear();
						notifyDataSetInvalidated();
					}
					else
					{
						groups.clear();
						groups.addAll(((CustomFiler)results).groups);

						groupListHashMap.clear();
						groupListHashMap.putAll(((CustomFiler)results).cars);

						notifyDataSetChanged();
					}
				}
			};
		}
		return filter;
	}

	/**
	 * Sums the car list sizes over all groups; lists of 3 and 2 cars give 5.
	 */
	private int getCarsCount(HashMap<Group, List<Car>> groupLists)
	{
		Collection<List<Car>> values = groupLists.values();
		Iterator<List<Car>> iterator = values.iterator();
		int count = 0;
		while (iterator.hasNext())
		{
			List<Car> next = iterator.next();
			count += next.size();
		}
		return count;
	}

	public boolean isShowOnMapVisible()
	{
		return showOnMapVisible;
	}

	public void setShowOnMapVisible(boolean showOnMapVisible)
	{
		this.showOnMapVisible = showOnMapVisible;
	}

	/**
	 * True when the query is a case-insensitive prefix of the car's id, name or owner; query "12"
	 * matches id 123, and a null name or owner is skipped.
	 */
	private boolean textIsExists(String constraint, RightMenuAdapterItem item)
	{
		return String.valueOf(item.getCar().getId()).toUpperCase().startsWith(constraint.toUpperCase()) ||
				item.getCar().getName() != null && String.valueOf(item.getCar().getName().toUpperCase()).startsWith(constraint.toUpperCase()) ||
				item.getCar().getOwner() != null && String.valueOf(item.getCar().getOwner().toUpperCase()).startsWith(constraint.toUpperCase());
	}

	/**
	 * Adapter for one car's nested list: one header row and one child row, both backed by the same
	 * car, with action clicks routed to the outer adapter's onClick.
	 */
	public class SecondLevelCarAdapter extends BaseExpandableListAdapter
	{
		Car car;

		public SecondLevelCarAdapter(Car child)
		{
			car = child;
		}

		@Override
		public int getGroupCount()
		{
			return 1;
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			return 1;
		}

		@Override
		public Car getGroup(int groupPosition)
		{
			return car;
		}

		@Override
		public Car getChild(int groupPosition, int childPosition)
		{
			return car;
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			// With one group and one child, groupPosition and childPosition are always 0, so the id is
			// always 0.
			return groupPosition * 100 + childPosition;
		}

		@Override
		public boolean hasStableIds()
		{
			return true;
		}

		/**
		 * Header row: binds the checkbox, name plus number, expand indicator and sensor icons. The
		 * checkbox carries the car as its tag so carVisibility knows which car changed.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View v, ViewGroup viewGroup)
		{
			Holder holder;
			if (v == null)
			{
				holder = new Holder();
				v = inflater.inflate(R.layout.item_car_extendable_top, null);

				holder.checkBox = v.findViewById(R.id.checkBox);
				holder.carName = v.findViewById(R.id.textView);
				holder.indicator = v.findViewById(R.id.expandable_toggle_button);
				holder.linearLayout = v.findViewById(R.id.item);

				v.setTag(holder);
			} else
			{
				holder = (Holder) v.getTag();
			}

			if (isExpanded)
			{
				holder.indicator.setImageResource(R.drawable.car_expande_top);

			}
			else
			{
				holder.indicator.setImageResource(R.drawable.car_expande);

			}

			holder.checkBox.setChecked(car.isChecked());
			holder.carName.setText(car.getName() + " " + car.getNumber());
			holder.checkBox.setTag(car);
			holder.checkBox.setOnCheckedChangeListener(carVisibility);

			// Only a checked car's row gets the click handler and the show-on-map visibility
			// setting.
			if (car.isChecked())
			{
				holder.linearLayout.setTag(car);
				holder.linearLayout.setOnClickListener(RightMenuCarAdapter.this);
				holder.linearLayout.setVisibility(showOnMapVisible ? View.VISIBLE : View.GONE);
			}

			IndicatorsController.updateSensors(v, car);

			return v;
		}

		/**
		 * Inflates an action row on each call and tags each of the four action views with the car,
		 * so onClick can tell which car the action is for.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View v, ViewGroup viewGroup)
		{
			v = inflater.inflate(R.layout.item_car_extendable_bottom, null);

			View detailedReport = v.findViewById(R.id.detailedReport);
			detailedReport.setTag(car);
			detailedReport.setOnClickListener(RightMenuCarAdapter.this);

			View showOnMap = v.findViewById(R.id.showOnMap);
			showOnMap.setTag(car);
			showOnMap.setOnClickListener(RightMenuCarAdapter.this);
			showOnMap.setVisibility(showOnMapVisible ? View.VISIBLE : View.GONE);

			View dayMap = v.findViewById(R.id.dayMap);
			dayMap.setTag(car);
			dayMap.setOnClickListener(RightMenuCarAdapter.this);

			View dashboard = v.findViewById(R.id.dashboard);
			dashboard.setTag(car);
			dashboard.setOnClickListener(RightMenuCarAdapter.this);

			return v;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}
	}

	/**
	 * Replaces the manager and reloads both collections from it; it does not call
	 * notifyDataSetChanged itself.
	 */
	public void setData(CGFManagerImpl manager)
	{
		this.manager = manager;
		groups.clear();
		groups.addAll(manager.getFleetGroupsList());
		groupListHashMap.clear();
		groupListHashMap.putAll(manager.getGroupCars());
	}

	@Override
	public int getGroupCount()
	{
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return groupListHashMap.get(groups.get(groupPosition)).size();
	}

	@Override
	public Group getGroup(int groupPosition)
	{
		return groups.get(groupPosition);
	}

	@Override
	public Car getChild(int groupPosition, int childPosition)
	{
		return groupListHashMap.get(groups.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	/**
	 * Packs group and child positions into one id: group 2, child 5 gives 2005. Ids stay distinct
	 * only while each group has fewer than 1000 cars.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return groupPosition * 1000 + childPosition;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	/**
	 * Also stores the bound group in the public group field, which therefore holds the last group
	 * drawn.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View v, ViewGroup viewGroup)
	{
		group = getGroup(groupPosition);

		Holder holder;
		if (v == null)
		{
			v = inflater.inflate(R.layout.item_right_menu_group, viewGroup, false);

			holder = new Holder();
			holder.indicator = v.findViewById(R.id.imageView);
			holder.checkBox = v.findViewById(R.id.checkBox1);
			v.setTag(holder);

		} else
		{
			holder = (Holder) v.getTag();
		}

		if (isExpanded)
		{
			holder.indicator.setImageResource(R.drawable.group_unselected);

		} else
		{
			holder.indicator.setImageResource(R.drawable.group_selected);

		}

		// The listener is set after setChecked, so binding a new or recycled row whose box state
		// differs does not re-apply the group's state to its cars.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setTag(group);
		holder.checkBox.setChecked(group.isChecked());
		holder.checkBox.setOnCheckedChangeListener(this);
		holder.checkBox.setText(group.getName());

		return v;
	}

	/**
	 * Each car is its own nested CustExpListview. The container is set up and registered in
	 * custExpListviews only when newly inflated, while every bind gives it a new
	 * SecondLevelCarAdapter for the current car, so a recycled container shows the right car.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View v, ViewGroup viewGroup)
	{
		Car car = getChild(groupPosition, childPosition);

		Holder holder;
		if (v == null)
		{
			holder = new Holder();
			v = inflater.inflate(R.layout.item_car_extendable_container, viewGroup, false);
			holder.expListview = (CustExpListview)v;
			holder.expListview.setGroupIndicator(null);
			holder.expListview.setTag(Integer.valueOf(childPosition));
			holder.expListview.setOnGroupClickListener(onGroupClickListener);
			custExpListviews.add(holder.expListview);
			v.setTag(holder);
		} else
		{
			holder = (Holder) v.getTag();
		}

		holder.expListview.setAdapter(new SecondLevelCarAdapter(car));

		return v;
	}

	/**
	 * View cache kept in a row's tag so rebinding skips findViewById; each layout fills only the
	 * fields it uses.
	 */
	class Holder
	{
		CustExpListview expListview;

		TextView carName;
		ImageView indicator;
		CheckBox checkBox;

		LinearLayout dashboard;
		LinearLayout showOnMap;
		LinearLayout linearLayout;

		ImageView connection;
		ImageView parking;
		ImageView battery;
		ImageView ignition;
		ImageView fuel;
		ImageView location;
		LinearLayout dayMap;
		View sensorsView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}
}
