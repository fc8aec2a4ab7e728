/*
 * Lazily built shared Gson with complex map keys enabled. Maps with non-string keys are written as
 * arrays of key and value pairs. Each call to initInstance replaces the public instance.
 */
package com.renrador.android.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonSingleton {
    public static Gson instance = null;

    private GsonSingleton() {
    }

    public static void initInstance() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.enableComplexMapKeySerialization();
        instance = gsonBuilder.create();
    }

    public static Gson getGsonInstance() {
        if (instance == null) {
            initInstance();
        }
        return instance;
    }
}
