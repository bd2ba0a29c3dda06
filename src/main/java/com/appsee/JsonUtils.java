/*
 * Converts org.json values to plain Java forms: a deep copy of an object made by reparsing its
 * text, and shallow copies of an array into a list and of an object into a map, where nested
 * objects and arrays stay JSON types.
 */
package com.appsee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JsonUtils {
    static JSONObject copy(JSONObject object) throws JSONException {
        return new JSONObject(object.toString());
    }

    static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.get(i));
        }
        return list;
    }

    static Map<String, Object> toMap(JSONObject object) throws JSONException {
        // A HashMap, so the JSON object's key order is lost; JSON nulls arrive as JSONObject.NULL,
        // not Java null.
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, object.get(key));
        }
        return map;
    }

    // Hidden strings stay as given: hands its argument back unchanged.
    static String xorDecode(String s) {
        return s;
    }
}
