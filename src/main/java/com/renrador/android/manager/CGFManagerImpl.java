/*
 * Loads the active fleet and its car-group links once, at construction, and indexes them. init
 * keeps each car and group id once, storing them in insertion-ordered maps and matching lists.
 * getGroupCars lazily buckets cars by their own group id, while getCarsForGroup scans the raw
 * links on every call. All data is read in the constructor, so later database changes appear only
 * in a new instance.
 */
package com.renrador.android.manager;

import android.os.Bundle;

import com.renrador.android.MainActivity;
import com.renrador.android.application.MaxTrack;
import com.renrador.android.database.HelperFactory;
import com.renrador.android.model.Car;
import com.renrador.android.model.CarGroupFleet;
import com.renrador.android.model.Group;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class CGFManagerImpl extends CGFManager {
  ArrayList<Group> groupList;
  ArrayList<Car> fleetCars;
  /**
   * Built on the first getGroupCars call and never rebuilt afterwards.
   */
  HashMap<Group, List<Car>> groupCars;
  /**
   * A LinkedHashMap set in init, so iteration follows the order of the links.
   */
  HashMap<Integer, Car> cars;
  HashMap<Integer, Group> groups;
  MainActivity activity;

  /**
   * Loads the active fleet and its car-group links from the database. An SQLException only prints
   * a stack trace and leaves the fleet null or the links empty, and init then iterates carGroupFleets.
   */
  public CGFManagerImpl() {
    fleet = null;
    carGroupFleets = new ArrayList<CarGroupFleet>();
    try {
      fleet = HelperFactory.getHelper().getFleetDao().queryForId(MaxTrack.getActiveFleet().getId());
    } catch (SQLException e) {
      e.printStackTrace();
    }
    try {
      carGroupFleets = HelperFactory.getHelper().getCarGroupFleetDao().queryForFleet(MaxTrack.getActiveFleet());
    } catch (SQLException e) {
      e.printStackTrace();
    }
    init(carGroupFleets);
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    // Adds nothing to the base onCreate, which already retains the instance.
    super.onCreate(savedInstanceState);
  }

  @Override
  public HashMap<Integer, Car> getFleetCars() {
    // Returns the field itself, so changes a caller makes to the map affect this manager.
    return cars;
  }

  @Override
  public HashMap<Integer, Group> getFleetGroupsMap() {
    return groups;
  }

  @Override
  public List<Group> getFleetGroupsList() {
    return groupList;
  }

  public HashMap<Group, List<Car>> getGroupCars() {
    if (groupCars == null) {
      groupCars = new HashMap<Group, List<Car>>();
      for (Group group : groupList) {
        List<Car> carsInGroup = new ArrayList<Car>();
        for (Car car : fleetCars) {
          // Buckets by Car.getGroupId rather than by the links, so a car whose own group id
          // differs from its link group is placed differently than getCarsForGroup would place it.
          // intValue throws NullPointerException if groupId is null.
          if (car.getGroupId().intValue() == group.getId()) {
            carsInGroup.add(car);
          }
        }
        // Sorts by Car's natural ordering, and each group's list is sorted on its own.
        Collections.sort(carsInGroup);
        groupCars.put(group, carsInGroup);
      }
    }
    return groupCars;
  }

  @Override
  public List<Car> getCarsForGroup(final Group group) {
    // Groups are matched by id, not identity, and a car linked to the same group twice appears
    // twice.
    List<Car> carsInGroup = new ArrayList<Car>();
    for (CarGroupFleet cgf : carGroupFleets) {
      if (cgf.getGroup().getId() == group.getId()) {
        carsInGroup.add(cgf.getCar());
      }
    }
    return carsInGroup;
  }

  @Override
  public ArrayList<Car> getCarsForFleet() {
    return fleetCars;
  }

  private void init(final List<CarGroupFleet> carGroupFleets) {
    this.cars = new LinkedHashMap<Integer, Car>();
    this.groups = new LinkedHashMap<Integer, Group>();
    this.fleetCars = new ArrayList<Car>();
    this.groupList = new ArrayList<Group>();
    for (CarGroupFleet cgf : carGroupFleets) {
      // The first occurrence of each id wins, so fleetCars and groupList hold each id once, in
      // link order. Example: links (car 1, group A) and (car 1, group B) add car 1 once and both
      // groups A and B.
      if (!this.cars.containsKey(cgf.getCar().getId())) {
        this.fleetCars.add(cgf.getCar());
        this.cars.put(cgf.getCar().getId(), cgf.getCar());
      }
      if (!this.groups.containsKey(cgf.getGroup().getId())) {
        this.groupList.add(cgf.getGroup());
        this.groups.put(cgf.getGroup().getId(), cgf.getGroup());
      }
    }
  }

}
