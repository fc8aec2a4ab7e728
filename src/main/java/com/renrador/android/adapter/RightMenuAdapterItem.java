/*
 * Wraps either a car or a group as one entry for the right menu. Each constructor sets exactly one
 * field. isGroup reports which one is set and throws when both or neither are, for example for a
 * group built from null.
 */
package com.renrador.android.adapter;

import com.renrador.android.model.Car;
import com.renrador.android.model.Group;

public class RightMenuAdapterItem {

    Car car;
    Group group;

    public RightMenuAdapterItem(final Car car) {
        this.car = car;
    }

    public RightMenuAdapterItem(final Group group) {
        this.group = group;
    }

    public boolean isGroup() {
        if (car == null && group != null) {
            return true;
        } else if (car != null && group == null) {
            return false;
        } else {
            throw new RuntimeException("what the object?");
        }
    }

    public Car getCar() {
        return car;
    }

}
