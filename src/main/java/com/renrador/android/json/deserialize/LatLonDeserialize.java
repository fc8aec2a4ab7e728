/*
 * Gson adapter that builds a Maps LatLng from a JSON array, taking index 0 as latitude and index 1
 * as longitude.
 */
package com.renrador.android.json.deserialize;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class LatLonDeserialize implements JsonDeserializer<LatLng> {

  /*
   * Reads a [lat, lon] array into a LatLng.
   */
  @Override
  public LatLng deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    // The cast throws ClassCastException for a non-array element, get(1) throws on arrays shorter
    // than two, and extra elements are ignored.
    JsonArray content = (JsonArray) json;
    return new LatLng(content.get(0).getAsDouble(), content.get(1).getAsDouble());
  }
}
