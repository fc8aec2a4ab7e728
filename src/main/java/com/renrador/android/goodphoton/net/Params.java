/*
 * Collects request parameters as strings for ConnectionManager, which reads the map directly to
 * build query strings or form bodies.
 */
package com.renrador.android.goodphoton.net;

import java.io.Serializable;
import java.util.HashMap;

public class Params implements Serializable {
    private HashMap<String, String> nameValuePairs;

    public Params() {
        this.nameValuePairs = new HashMap<>();
    }

    public void put(String key, String value) {
        this.nameValuePairs.put(key, value);
    }

    /**
     * Numbers are stored as text, so 5 becomes "5"; a null boxed value becomes the string "null".
     * Putting a key again replaces its value.
     */
    public void put(String key, Integer value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, Long value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, Double value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, Float value) {
        put(key, String.valueOf(value));
    }

    HashMap<String, String> getNameValuePairs() {
        return this.nameValuePairs;
    }
}
