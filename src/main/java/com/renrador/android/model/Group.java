/*
 * Gson maps it from replies and OrmLite stores it, and both use id and name; checked is
 * device-side state kept only in the table.
 */
package com.renrador.android.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * Car group: a row of the group table keyed by the server's id, and a group of the login and
 * /positions replies. data holds the group's cars in the /positions reply only; it is no column.
 */
@DatabaseTable
public class Group extends Unit {

    /**
     * The server's id is also the primary key, so two groups with the same server id share one
     * row.
     */
    @Expose
    @DatabaseField(id = true)
    int id;

    @Expose
    @DatabaseField
    String name;

    @DatabaseField
    boolean checked;

    @Expose
    List<Car> data;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public List<Car> getData() {
        return data;
    }
}
