/*
 * Lists fleet groups and their cars so the user can pick one car. Tapping a car passes its id to
 * the OnCarChooseListener and hides the select box through its controller. When selectAllEnable is
 * set, an extra group named by the allUnits string sits at position 0, and tapping it passes null
 * instead of an id. The adapter keeps its own copies of the manager's groups and group-to-cars
 * map, which its filter clears and refills with case-insensitive name or number matches.
 */
package com.renrador.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.renrador.android.MainActivity;
import com.renrador.android.R;
import com.renrador.android.callback.OnCarChooseListener;
import com.renrador.android.controller.SelectBoxController;
import com.renrador.android.database.CarDao;
import com.renrador.android.database.DatabaseHelper;
import com.renrador.android.database.GroupDao;
import com.renrador.android.manager.CGFManagerImpl;
import com.renrador.android.model.Car;
import com.renrador.android.model.Group;
import com.renrador.android.model.Unit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class SelectBoxAdapter extends BaseExpandableListAdapter implements View.OnClickListener, Filterable,
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener
{
	private static final String TAG = "rightmenucaradapter";

	Filter filter;

	LayoutInflater inflater;

	private List<Group> groups;

	private HashMap<Group, List<Car>> groupListHashMap;

	private List<Unit> originalItems = new ArrayList<>();

	private CGFManagerImpl manager;

	MainActivity context;

	private CarDao carDao;

	private GroupDao groupDao;

	private List<Unit> items;

	private OnCarChooseListener listener;

	private SelectBoxController controller;

	private int lightGray;

	private final float scale;

	private boolean selectAllEnable;

	/**
	 * The extra all-units group is inserted at index 0 of the adapter's own list and is not put
	 * into the car map.
	 */
	public SelectBoxAdapter(MainActivity context, CGFManagerImpl manager, SelectBoxController controller, OnCarChooseListener listener, boolean selectAllEnable)
	{
		this.manager = manager;
		this.selectAllEnable = selectAllEnable;
		this.listener = listener;
		this.controller = controller;
		groups = new ArrayList<>();
		groups.addAll(manager.getFleetGroupsList());
		if (selectAllEnable)
		{
			Group group = new Group();
			group.setName(context.getString(R.string.allUnits));
			groups.add(0, group);
		}
		groupListHashMap = new LinkedHashMap<>();
		groupListHashMap.putAll(manager.getGroupCars());

		this.context = context;
		inflater = LayoutInflater.from(context);
		lightGray = context.getResources().getColor(R.color.lightGray);
		scale = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Created on first use from a new DatabaseHelper and cached.
	 */
	private GroupDao getGroupDao()
	{
		if (groupDao == null)
		{
			groupDao = new DatabaseHelper(context).getGroupDao();
		}
		return groupDao;
	}

	private CarDao getCarDao()
	{
		if (carDao == null)
		{
			carDao = new DatabaseHelper(context).getCarDao();
		}
		return carDao;
	}

	@Override
	public void onClick(View view)
	{
		Object tag = view.getTag();

		if (tag != null && tag instanceof Integer)
		{
			int which = (Integer)tag;
		}
	}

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

					// The empty-query results copy the manager's map and list, so inserting the
					// all-units group leaves the manager's list unchanged. count still counts only
					// the fleet groups, so an empty fleet yields 0 even when the all-units entry
					// is present.
					if (constraint == null || constraint.length() == 0)
					{

						filteredResults.cars = new HashMap<>(manager.getGroupCars());
						filteredResults.groups = new ArrayList<>(manager.getFleetGroupsList());
						if (selectAllEnable)
						{
							Group group = new Group();
							group.setName(context.getString(R.string.allUnits));
							filteredResults.groups.add(0, group);
						}
						filteredResults.count = manager.getFleetGroupsList().size();
						return filteredResults;
					}

					// A non-empty query keeps groups whose car name or number contains the query,
					// ignoring case; the all-units group is not added here, so it disappears while
					// a search is active.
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

					// With no matches, the groups and cars are replaced by the results' own (none,
					// or only the "all units" entry) and the list is invalidated.
					if (results.count == 0)
					{
						groups.clear();
						groups.addAll(((CustomFiler)results).groups);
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
	 * True when the query is a case-insensitive prefix of the car's id, name or owner; the item is
	 * cast to Car first.
	 */
	private boolean textIsExists(String constraint, Unit item)
	{
		Car car = (Car)item;
		return String.valueOf(car.getId()).toUpperCase().startsWith(constraint.toUpperCase()) ||
				car.getName() != null && String.valueOf(car.getName().toUpperCase()).startsWith(constraint.toUpperCase()) ||
				car.getOwner() != null && String.valueOf(car.getOwner().toUpperCase()).startsWith(constraint.toUpperCase());
	}

	@Override
	public int getGroupCount()
	{
		return groups.size();
	}

	/**
	 * Returns 0 when the map has no list for the group, as after a no-match filter clears the map.
	 */
	@Override
	public int getChildrenCount(int groupPosition)
	{
		List<Car> cars = groupListHashMap.get(groups.get(groupPosition));

		return cars != null ? cars.size() : 0;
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

	/**
	 * Uses the group's own id, or 0 when it has none.
	 */
	@Override
	public long getGroupId(int groupPosition)
	{
		Integer id = groups.get(groupPosition).getId();
		return id != null ? id : 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// The child id is the car's own id rather than a position.
		return groupListHashMap.get(groups.get(groupPosition)).get(childPosition).getId();
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View v, ViewGroup viewGroup)
	{
		Group group = getGroup(groupPosition);

		Holder holder;
		if (v == null)
		{
			holder = new Holder();
			v = inflater.inflate(R.layout.item_selectbox_group, viewGroup, false);
			holder.textView = v.findViewById(R.id.textView);
			v.setTag(holder);
		} else
		{
			holder = (Holder) v.getTag();
		}

		holder.textView.setText(group.getName());

		return v;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View v, ViewGroup viewGroup)
	{
		Car car = getChild(groupPosition, childPosition);

		Holder holder;
		if (v == null)
		{
			holder = new Holder();
			v = inflater.inflate(R.layout.item_selectbox_car, viewGroup, false);
			holder.textView = v.findViewById(R.id.textView);
			v.setTag(holder);
		} else
		{
			holder = (Holder) v.getTag();
		}

		holder.textView.setText(car.getName() + " " + car.getNumber());

		return v;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}


	/**
	 * Choosing a car reports its id when a listener is set and hides the box in either case;
	 * returning true marks the click handled.
	 */
	@Override
	public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id)
	{
		if(listener != null)
		{
			listener.onCarChoose(getChild(groupPosition, childPosition).getId());
		}
		controller.hide();
		return true;
	}

	static final int GROUP = 1;
	static final int CAR = 0;

	/**
	 * Only position 0, with select-all enabled and a first group whose id is 0, counts as the
	 * all-units row: the listener gets null instead of a car id and the box hides. Any other group
	 * click returns false, so the list expands or collapses it as usual.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id)
	{
		//Select all item
		if (groupPosition == 0 && selectAllEnable &&  groups.get(0).getId() == 0)
		{
			if(listener != null)
			{
				listener.onCarChoose(null);
			}
			controller.hide();
			return true;
		}
		return false;
	}

	/**
	 * Row view cache kept in the tag so rebinding skips findViewById.
	 */
	class Holder
	{
		TextView textView;
	}
}
