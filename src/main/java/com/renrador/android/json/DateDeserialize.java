/*
 * Gson adapter that reads a date string with TimeUtils.nmFormatHours. Json registers it for Date
 * fields.
 */
package com.renrador.android.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.renrador.android.utils.TimeUtils;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.Date;

public class DateDeserialize implements JsonDeserializer<Date> {
    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A JSON object or array here is not a JsonPrimitive, so the cast throws
        // ClassCastException.
        JsonPrimitive value = (JsonPrimitive) json;
        Date date = null;
        try {
            date = TimeUtils.nmFormatHours.parse(value.getAsString());

        } catch (ParseException e) {
            e.printStackTrace();
            // A string that does not parse becomes the current time instead of an error, so bad
            // input stays silent apart from the printed stack trace.
            date = new Date();
        }

        return date;
    }
}
