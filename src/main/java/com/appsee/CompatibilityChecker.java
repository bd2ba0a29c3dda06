/*
 * Lazily created singleton that records, for each named JSON entry, whether any class listed in
 * that entry can be loaded in this process. loadFromJson builds a fresh name-to-boolean map from
 * an array of objects. getAvailability hands that map out and can drop it, so later reads return
 * null until another load. toJson turns such a map back into a JSON object.
 */
package com.appsee;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CompatibilityChecker {
    /**
     * Null until loadFromJson runs with a non-null array; each load replaces the map rather than
     * merging into it.
     */
    private Map<String, Boolean> availability;
    private static CompatibilityChecker instance;

    private CompatibilityChecker() {
    }

    public static synchronized CompatibilityChecker getInstance() {
        if (CompatibilityChecker.instance == null) {
            CompatibilityChecker.instance = new CompatibilityChecker();
        }
        return CompatibilityChecker.instance;
    }

    public void loadFromJson(JSONArray entries) {
        if (entries != null) {
            // A null array leaves any earlier map in place, while a non-null array, even an empty
            // one, replaces it.
            this.availability = new HashMap<String, Boolean>();
            int count = entries.length();
            for (int i = 0; i < count; ++i) {
                try {
                    JSONObject entry = entries.getJSONObject(i);
                    if (entry == null) continue;
                    JSONArray classNames = entry.getJSONArray(FileUploader.xorDecode(""));
                    boolean present = this.isAnyClassPresent(classNames);
                    this.availability.put((String) entry.get(SensitiveViewMasker.decodeString("")), present);
                } catch (Exception e) {
                    // A bad entry is logged and skipped, so one malformed object does not stop the
                    // rest of the array from loading.
                    ErrorLogger.logException(e, FileUploader.xorDecode(""));
                }
            }
        }
    }

    /**
     * Returns true at the first name that Class.forName resolves and skips names that throw, so an
     * empty array gives false; a getString failure propagates to the caller's per-entry catch.
     */
    private boolean isAnyClassPresent(JSONArray classNames) throws JSONException {
        int count = classNames.length();
        for (int i = 0; i < count; ++i) {
            String className = classNames.getString(i);
            try {
                Class<?> cls = Class.forName(className);
                if (cls == null) continue;
                return true;
            } catch (Exception e) {
                continue;
            }
        }
        return false;
    }

    /**
     * With reset true the caller takes the map and this object forgets it; for example, two calls
     * with reset true return the map and then null.
     */
    public Map<String, Boolean> getAvailability(boolean reset) {
        Map<String, Boolean> map = this.availability;
        if (reset) {
            this.availability = null;
        }
        return map;
    }

    public static JSONObject toJson(Map<String, Boolean> availability) {
        if (availability != null) {
            if (!availability.isEmpty()) {
                JSONObject json = new JSONObject();
                try {
                    Iterator<String> iterator = availability.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        json.put(key, availability.get(key));
                    }
                } catch (JSONException e) {
                    ErrorLogger.logException(e, SensitiveViewMasker.decodeString(""));
                }
                // A map whose keys all failed to serialize is reported as null, the same as a null
                // or empty input map.
                if (json.length() == 0) {
                    return null;
                }
                return json;
            }
            return null;
        }
        return null;
    }
}
