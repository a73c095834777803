/*
 * Turns plain Java values into org.json values and writes them out, and parses text back through
 * JSONTokener into maps, lists and scalars. Both public methods log a JSONException and return
 * null, so a null result can mean either JSON null or a failure.
 */
package com.renririo.notificationtracking;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Converts between JSON text and plain values: maps, lists, strings, numbers, booleans and null.
 * Whole numbers are read back as Long, so stored times keep their type.
 */
public class JsonConverter {
  private static final String TAG = "[NTS]/native";

  /** Returns null when the value cannot be written as JSON. */
  public static String toJson(Object value) {
    try {
      Object json = toJsonValue(value);
      if (json instanceof String) {
        // A top-level string must be quoted here, since String.valueOf would write abc without
        // quotes.
        return JSONObject.quote((String) json);
      }
      if (json instanceof Number) {
        // Throws JSONException for NaN or infinite values, which makes toJson return null.
        return JSONObject.numberToString((Number) json);
      }
      // Objects and arrays write themselves through toString; JSON null becomes the text null.
      return String.valueOf(json == JSONObject.NULL ? null : json);
    } catch (JSONException e) {
      Log.e(TAG, "JsonConverter.toJson: " + e.getMessage());
      return null;
    }
  }

  /** Returns null for empty or malformed text. */
  public static Object fromJson(String json) {
    // Empty text makes nextValue throw, and the catch returns null.
    if (json == null) return null;
    try {
      return fromJsonValue(new JSONTokener(json).nextValue());
    } catch (JSONException e) {
      Log.e(TAG, "JsonConverter.fromJson: " + e.getMessage());
      return null;
    }
  }

  private static Object toJsonValue(Object value) throws JSONException {
    if (value == null) {
      return JSONObject.NULL;
    }
    if (value instanceof Map) {
      JSONObject object = new JSONObject();
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
        // Keys go through String.valueOf, so the keys 1 and "1" both become "1" and the later
        // entry wins.
        object.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
      }
      return object;
    }
    if (value instanceof Collection) {
      JSONArray array = new JSONArray();
      for (Object item : (Collection<?>) value) {
        array.put(toJsonValue(item));
      }
      return array;
    }
    if (value instanceof String || value instanceof Number || value instanceof Boolean) {
      return value;
    }
    // Any other type is written as its toString text and reads back as a String.
    return value.toString();
  }

  private static Object fromJsonValue(Object json) throws JSONException {
    if (json == null || json == JSONObject.NULL) {
      return null;
    }
    if (json instanceof JSONObject) {
      JSONObject object = (JSONObject) json;
      Map<String, Object> map = new HashMap<String, Object>();
      Iterator<String> keys = object.keys();
      while (keys.hasNext()) {
        String key = keys.next();
        map.put(key, fromJsonValue(object.get(key)));
      }
      return map;
    }
    if (json instanceof JSONArray) {
      JSONArray array = (JSONArray) json;
      List<Object> list = new ArrayList<Object>();
      for (int i = 0; i < array.length(); i++) {
        list.add(fromJsonValue(array.get(i)));
      }
      return list;
    }
    // JSONTokener gives Integer for small whole numbers and Long for larger ones; widening makes 5
    // come back as 5L either way, while decimals stay Double.
    if (json instanceof Integer) {
      return ((Integer) json).longValue();
    }
    return json;
  }
}
