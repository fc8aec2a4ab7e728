/*
 * Link row that ties one car to one group and one fleet, stored by ORMLite with a generated id and
 * three foreign-key columns. foreignAutoRefresh makes ORMLite load the referenced Group, Car and
 * Fleet objects when a row is read.
 */
package com.renrador.android.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class CarGroupFleet {
    @DatabaseField(generatedId = true)
    int id;
    @DatabaseField(columnName = "group_id", foreign = true, foreignAutoRefresh = true)
    Group group;
    @DatabaseField(columnName = "car_id", foreign = true, foreignAutoRefresh = true)
    Car car;
    @DatabaseField(columnName = "fleet_id", foreign = true, foreignAutoRefresh = true)
    Fleet fleet;

    /**
     * No-argument constructor that ORMLite uses to build the objects for rows it reads.
     */
    public CarGroupFleet() {
    }

    public CarGroupFleet(Car car, Group group, Fleet fleet) {
        this.car = car;
        this.group = group;
        this.fleet = fleet;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public Car getCar() {
        return car;
    }

    public void setCar(Car car) {
        this.car = car;
    }

    public Fleet getFleet() {
        return fleet;
    }

    public void setFleet(Fleet fleeet) {
        this.fleet = fleeet;
    }
}
