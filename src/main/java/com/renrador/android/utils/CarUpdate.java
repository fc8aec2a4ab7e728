/*
 * Plain bean with no annotations: each field has a getter and setter, and toString prints all
 * three.
 */
package com.renrador.android.utils;

import com.renrador.android.model.Group;

import java.util.List;

/**
 * The `/positions` reply. success is held as a string rather than a boolean, next to an id and the
 * list of groups, each with its cars in `data`.
 */
public class CarUpdate {
    private String success;

    /**
     * Null when the reply has no update key.
     */
    private List<Group> update;

    private String id;

    public String getSuccess ()
    {
        return success;
    }

    public void setSuccess (String success)
    {
        this.success = success;
    }

    public List<Group> getUpdate ()
    {
        return update;
    }

    public void setUpdate (List<Group> update)
    {
        this.update = update;
    }

    public String getId ()
    {
        return id;
    }

    public void setId (String id)
    {
        this.id = id;
    }

    @Override
    public String toString()
    {
        // update is a List, so its groups are printed through their own toString.
        return "ClassPojo [success = "+success+", update = "+update+", id = "+id+"]";
    }
}
