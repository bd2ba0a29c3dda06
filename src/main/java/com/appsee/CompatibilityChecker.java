package com.appsee;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CompatibilityChecker {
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

    public void loadFromJson(JSONArray jSONArray) {
        if (jSONArray != null) {
            this.availability = new HashMap<String, Boolean>();
            int n = jSONArray.length();
            for (int i = 0; i < n; ++i) {
                try {
                    JSONObject jSONObject = jSONArray.getJSONObject(i);
                    if (jSONObject == null) continue;
                    JSONArray jSONArray2 = jSONObject.getJSONArray(FileUploader.xorDecode(""));
                    boolean bl = this.isAnyClassPresent(jSONArray2);
                    this.availability.put((String) jSONObject.get(SensitiveViewMasker.decodeString("")), bl);
                } catch (Exception e) {
                    ErrorLogger.logException(e, FileUploader.xorDecode(""));
                }
            }
        }
    }

    private boolean isAnyClassPresent(JSONArray jSONArray) throws JSONException {
        int n = jSONArray.length();
        for (int i = 0; i < n; ++i) {
            String string = jSONArray.getString(i);
            try {
                Class<?> class_ = Class.forName(string);
                if (class_ == null) continue;
                return true;
            } catch (Exception e) {
                continue;
            }
        }
        return false;
    }

    public Map<String, Boolean> getAvailability(boolean bl) {
        Map<String, Boolean> map = this.availability;
        if (bl) {
            this.availability = null;
        }
        return map;
    }

    public static JSONObject toJson(Map<String, Boolean> object) {
        if (object != null) {
            if (!object.isEmpty()) {
                JSONObject jSONObject = new JSONObject();
                try {
                    Iterator<String> iterator = object.keySet().iterator();
                    while (iterator.hasNext()) {
                        String string = iterator.next();
                        jSONObject.put(string, object.get(string));
                    }
                } catch (JSONException e) {
                    ErrorLogger.logException(e, SensitiveViewMasker.decodeString(""));
                }
                if (jSONObject.length() == 0) {
                    return null;
                }
                return jSONObject;
            }
            return null;
        }
        return null;
    }
}
