/*
 * Plain Gson-mapped pair with setters, so entries can also be built in code rather than parsed.
 */
package com.renrador.android.model;

import com.google.gson.annotations.Expose;

/**
 * One report of the report list: its id (sent as rpt) and its title.
 */
public class Report {

    @Expose
    int id;

    @Expose
    String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
