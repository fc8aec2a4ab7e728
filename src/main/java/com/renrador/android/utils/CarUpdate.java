package com.renrador.android.model;

/**
 * Response wrapper. success is held as a string rather than a boolean, next to an id and an array
 * of UpdateTest entries.
 */
public class CarUpdateTest {
    private String success;

    private UpdateTest[] update;

    private String id;

    public String getSuccess ()
    {
        return success;
    }

    public void setSuccess (String success)
    {
        this.success = success;
    }

    public UpdateTest[] getUpdate ()
    {
        return update;
    }

    public void setUpdate (UpdateTest[] update)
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
        // update is an array, so string concatenation prints its type and identity hash, not its
        // elements.
        return "ClassPojo [success = "+success+", update = "+update+", id = "+id+"]";
    }
}
