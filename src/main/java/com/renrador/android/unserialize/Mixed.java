/*
 * Immutable wrapper around one value from Pherialize; callers check the class of getValue, or call
 * toArray for arrays.
 */
package com.renrador.android.unserialize;

/**
 * One unserialized PHP value: null, Boolean, Integer/Long, Double, String or MixedArray.
 */
public class Mixed {
    private final Object value;

    public Mixed(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    /** This value as a PHP array; IllegalStateException if it is another type. */
    public MixedArray toArray() {
        if (value instanceof MixedArray) {
            return (MixedArray) value;
        }
        throw new IllegalStateException("Not a PHP array: " + value);
    }

    @Override
    public String toString() {
        // PHP null prints as "null", a Boolean as "true" or "false", and a MixedArray through
        // LinkedHashMap's toString.
        return String.valueOf(value);
    }
}
