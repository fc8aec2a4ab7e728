/*
 * Holds two Gson setups. The private gson registers the LatLng and Date adapters, and parse and
 * toJson use it. getFromJson instead uses the GsonSingleton instance through a lenient reader, so
 * Date and LatLng fields get no custom handling there.
 */
package com.renrador.android.json;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.renrador.android.json.deserialize.LatLonDeserialize;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.Date;

public class Json {

    /**
     * Built on first use by getGson and reused after that.
     */
    static Gson gson;

    private static Gson getGson() {

        if (gson == null) {
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(LatLng.class, new LatLonDeserialize());
            builder.registerTypeAdapter(Date.class, new DateDeserialize());
            gson = builder.create();
        }

        return gson;

    }

    public static <T> T parse(String json, Type type) {
        try {
            return getGson().fromJson(json, type);
        } catch (Exception e) {
            Log.e("json", json);
            // The raw text is logged under the tag "json". The new exception carries only the
            // original message, not the cause.
            throw new RuntimeException(e.getMessage());
        }
    }

    public Object getFromJson(String json, Class cl) {

        final JsonReader jsonReader = new JsonReader(new StringReader(json));
        // Lenient mode accepts input such as unquoted names and single-quoted strings, which
        // strict parsing rejects.
        jsonReader.setLenient(true);
        return getJsonFromat().fromJson(jsonReader, cl);

    }

    public String toJson() {

        // Serializes this object's runtime class, so a subclass contributes its own fields.
        return getGson().toJson(this);

    }

    private static Gson getJsonFromat() {
        return GsonSingleton.getGsonInstance();
    }

}
