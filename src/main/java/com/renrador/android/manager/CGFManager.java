/*
 * Abstract Fragment that holds a fleet's car and group data and is retained across activity
 * recreation. Subclasses supply the car and group lookups, and this class adds a filter for
 * checked cars plus a flag that callers set once cars are fetched.
 */
package com.renrador.android.manager;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.renrador.android.model.Car;
import com.renrador.android.model.CarGroupFleet;
import com.renrador.android.model.Fleet;
import com.renrador.android.model.Group;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Interface for Car, Group, Fleet information retrieve
 *
 * Doesn't protect from data changes
 */
public abstract class CGFManager extends Fragment {
  Fleet fleet;
  List<CarGroupFleet> carGroupFleets;
  /**
   * Only changed through setCarsFetched; this class never sets it itself.
   */
  boolean carsFetched;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Retaining the instance keeps fleet and carGroupFleets across activity recreation instead of
    // reloading them.
    setRetainInstance(true);
  }

  public abstract List<Car> getCarsForGroup(Group group);

  public abstract List<Car> getCarsForFleet();

  public Fleet getFleet() {
    return fleet;
  }

  public abstract HashMap<Integer, Car> getFleetCars();

  public abstract HashMap<Integer, Group> getFleetGroupsMap();

  public abstract List<Group> getFleetGroupsList();

  public List<Car> getAllCheckedCars() {
    List<Car> checkedCars = new ArrayList<Car>();
    // getCarsForFleet must not return null. The result keeps fleet order and holds the same Car
    // objects, so changes to them show in the source list.
    List<Car> cars = getCarsForFleet();
    for (Car car : cars) {
      if (car.isChecked()) {
        checkedCars.add(car);
      }
    }
    return checkedCars;
  }

  public boolean isCarsFetched() {
    return carsFetched;
  }

  public void setCarsFetched(final boolean carsFetched) {
    this.carsFetched = carsFetched;
  }
}
