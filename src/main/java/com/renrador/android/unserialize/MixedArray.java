/*
 * LinkedHashMap keeps the PHP keys in insertion order; Pherialize fills it, and callers read
 * fields with getString.
 */
package com.renrador.android.unserialize;

import java.util.LinkedHashMap;

/**
 * An unserialized PHP array: its keys (Integer or String) in order, each with its Mixed value.
 */
public class MixedArray extends LinkedHashMap<Object, Mixed> {

    /** The value under key as text; null when the key is missing or its value is PHP null. */
    public String getString(Object key) {
        Mixed mixed = get(key);
        // Fallback lookup: "3" misses, then Integer 3 is tried; a non-numeric key such as "name"
        // stays a miss.
        if (mixed == null && key instanceof String) {
            // PHP stores numeric string keys such as "3" as integer keys.
            try {
                mixed = get(Integer.valueOf((String) key));
            } catch (NumberFormatException e) {
                mixed = null;
            }
        }
        if (mixed == null || mixed.getValue() == null) {
            return null;
        }
        // Numbers and booleans come back as their Java text, e.g. Integer 3 gives "3".
        return mixed.toString();
    }
}
