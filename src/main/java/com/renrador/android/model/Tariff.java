/*
 * Gson-mapped tariff with an id, a name and its list of Shared entries; getShares returns the
 * field itself, which stays null when the JSON has no shares.
 */
package com.renrador.android.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class Tariff {
    @Expose
    int id;
    @Expose
    String name;
    @Expose
    List<Shared> shares;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Shared> getShares() {
        return shares;
    }
}
