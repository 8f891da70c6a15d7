package org.brisarex.android.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Conversions between JSON text and maps/lists (org.json).
 */
public final class JSONUtil {
    private JSONUtil() {
    }

    /**
     * A Map as a JSON object, a Collection as a JSON array, a String as it is, null as null,
     * anything else as String.valueOf.
     */
    public static String toJson(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Map) {
            return new JSONObject((Map<?, ?>) value).toString();
        }
        if (value instanceof Collection) {
            return new JSONArray((Collection<?>) value).toString();
        }
        return String.valueOf(value);
    }

    /**
     * A JSON object's members as text (nested values as their JSON text, JSON null as null).
     * Null or empty input gives an empty map; other text that is not a JSON object throws
     * IllegalArgumentException.
     */
    public static Map<String, String> toSimpleMap(String json) {
        Map<String, String> map = new HashMap<String, String>();
        if (json == null || json.trim().length() == 0) {
            return map;
        }
        JSONObject object = parseObject(json);
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.opt(key);
            map.put(key, value == JSONObject.NULL ? null : String.valueOf(value));
        }
        return map;
    }

    /**
     * A JSON object as a map: nested objects become maps, arrays lists, JSON null null, other
     * values keep their type. Null or empty input gives an empty map; other text that is not a
     * JSON object throws IllegalArgumentException.
     */
    public static Map<String, Object> toMap(String json) {
        if (json == null || json.trim().length() == 0) {
            return new HashMap<String, Object>();
        }
        return toMap(parseObject(json));
    }

    private static JSONObject parseObject(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a JSON object: " + json, e);
        }
    }

    private static Map<String, Object> toMap(JSONObject object) {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJson(object.opt(key)));
        }
        return map;
    }

    private static Object fromJson(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.opt(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
