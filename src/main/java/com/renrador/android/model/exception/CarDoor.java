/*
 * Single-field Gson mapping; status is text and is read only through getStatus.
 */
package com.renrador.android.model.exception;

import com.google.gson.annotations.Expose;

/**
 * Reply of getDoorStatus/setDoorStatus: the door's state as the server words it.
 */
public class CarDoor {

    @Expose
    String status;

    public String getStatus() {
        return status;
    }
}
