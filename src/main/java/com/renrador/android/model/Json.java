/*
 * Helper that parses a response string into a given class and serialises the current object, both
 * through the shared Gson instance.
 */
package com.renrador.android.model;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.renrador.android.json.GsonSingleton;

import java.io.StringReader;

public class Json {

    public static Object getFromJson(String response, Class clazz) {

        JsonReader reader = new JsonReader(new StringReader(response));
        // Lenient mode lets the reader accept loosely formed JSON rather than failing on it.
        reader.setLenient(true);

        return getGson().fromJson(reader,clazz);
    }

    public String toJson() {
        return getGson().toJson(this);
    }

    private static Gson getGson() {
        return GsonSingleton.getGsonInstance();
    }
}
