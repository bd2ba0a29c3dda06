/*
 * Stores SDK state in shared preferences: the user id, the endpoint URL, the opt-out flag, offline
 * sessions and config, upload policies and metadata errors. Every accessor goes through
 * getPreferences. On Lollipop and later it first moves the legacy app preferences into
 * FilePreferences, then uses that store. On older versions, or while migration has not succeeded,
 * it uses the legacy store. Lists and maps are kept as JSON text that is read, changed and written
 * back whole, mostly under the static LOCK.
 */
package com.appsee;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PreferencesStore {
    private static final String VALID_FALLBACK_HASH_KEY = "Appsee_ValidFallbackHash";
    private static final String UPLOAD_POLICIES_KEY = "Appsee_UploadPolicies";
    private static final String USER_ID_KEY = "Appsee_UserId";
    private static final String OPT_OUT_KEY = "Appsee_IsOptOut";
    private static final String OFFLINE_SESSIONS_KEY = "Appsee_OfflineSessions";
    private static final String OFFLINE_CONFIG_POLICY_KEY = "Appsee_OfflineConfigPolicy";
    private static final String OFFLINE_CONFIG_KEY = "Appsee_OfflineConfig";
    private static final String METADATA_ERRORS_KEY = "Appsee_MetadataErrors";
    private static final String CLIENT_ID_KEY = "Appsee_ClientId";
    /**
     * Guards each read-modify-write of a JSON-valued key, so two concurrent appends cannot both
     * read the old array and drop one entry.
     */
    private static final Object LOCK = new Object();
    static final String PREFERENCES_NAME = "Appsee";
    /**
     * Becomes true once migration succeeds or the file store already holds data. Until then, every
     * getPreferences call retries the migration and falls back to the legacy store.
     */
    private static boolean migrated = false;

    /**
     * Commits only when the key exists, so the log line records an actual removal.
     */
    static void clearOfflineSessions() {
        synchronized (LOCK) {
            SharedPreferences prefs = getPreferences();
            if (prefs.contains(OFFLINE_SESSIONS_KEY)) {
                prefs.edit().remove(OFFLINE_SESSIONS_KEY).commit();
                Logger.logMessage(Logger.LEVEL_INFO, ResourceStrings.decodeString(""));
            }
        }
    }

    /**
     * Reads the stored list, adds the new error and rewrites the whole array; a missing list
     * starts empty. For example, stored [a] plus b is saved as [a, b]. The nested
     * getMetadataErrors call takes LOCK again, which works because Java monitors are reentrant.
     */
    static void appendMetadataError(HashMap<String, Object> metadataError) throws JSONException {
        synchronized (LOCK) {
            ArrayList<Map<String, Object>> errors = getMetadataErrorMaps();
            if (errors == null) {
                errors = new ArrayList<>();
            }
            errors.add(metadataError);
            SharedPreferences prefs = getPreferences();
            Logger.logMessage(Logger.LEVEL_INFO, KeyStrings.decodeKey(""));
            // Within one commit, Android applies removals before puts, so the key ends up holding
            // the new array.
            prefs.edit().remove(METADATA_ERRORS_KEY).putString(METADATA_ERRORS_KEY, new JSONArray(errors).toString()).commit();
        }
    }

    /**
     * A null or empty value deletes the key rather than storing an empty string. ensureSupported
     * throws before any access when the application is unavailable.
     */
    static void putPreference(String key, String value) {
        ensureSupported();
        synchronized (LOCK) {
            SharedPreferences.Editor edit = getPreferences().edit();
            if (Hex.isNullOrEmpty(value)) {
                edit.remove(key);
            } else {
                edit.putString(key, value);
            }
            edit.commit();
        }
    }

    /**
     * Reports false when the flag was never written.
     */
    static boolean isOptOut() {
        ensureSupported();
        synchronized (LOCK) {
            return getPreferences().getBoolean(OPT_OUT_KEY, false);
        }
    }

    /**
     * Returns null when nothing is queued. A stored value that is not a JSON array throws
     * JSONException.
     */
    static Object getOfflineSessions() throws JSONException {
        JSONArray offlineSessions = null;
        synchronized (LOCK) {
            String value = getPreferences().getString(OFFLINE_SESSIONS_KEY, null);
            if (value != null) {
                offlineSessions = new JSONArray(value);
            }
        }
        return offlineSessions;
    }

    /**
     * Returns the result of commit, which is true only when the write reached storage.
     */
    static boolean setOptOut(boolean optOut) {
        ensureSupported();
        boolean write = false;
        synchronized (LOCK) {
            if (getPreferences().edit().putBoolean(OPT_OUT_KEY, optOut).commit()) {
                write = true;
            }
        }
        return write;
    }

    /**
     * Appends to the stored array, or to a new array when none exists. For example, [s1] plus s2
     * is saved as [s1, s2] and the full array is logged.
     */
    static void appendOfflineSession(JSONObject sessionInfo) throws JSONException {
        synchronized (LOCK) {
            SharedPreferences prefs = getPreferences();
            String value = prefs.getString(OFFLINE_SESSIONS_KEY, null);
            JSONArray offlineSessions = value == null ? new JSONArray() : new JSONArray(value);
            offlineSessions.put(sessionInfo);
            prefs.edit().putString(OFFLINE_SESSIONS_KEY, offlineSessions.toString()).commit();
            Logger.logFormatted(Logger.LEVEL_INFO, ResourceStrings.decodeString(""), offlineSessions.toString());
        }
    }

    /**
     * A missing or empty stored id leaves ConfigManager's current user id unchanged.
     */
    static void loadUserId() {
        synchronized (LOCK) {
            String value = getPreferences().getString(USER_ID_KEY, null);
            if (!Hex.isNullOrEmpty(value)) {
                ConfigManager.getInstance().setUserId(value);
            }
        }
    }

    /**
     * Throws RuntimeException when ApplicationHolder.initApplication returns false. Only the
     * opt-out, putPreference and prefix-loading paths call it.
     */
    private static void ensureSupported() {
        if (!ApplicationHolder.initApplication()) {
            throw new RuntimeException(KeyStrings.decodeKey(""));
        }
    }

    /**
     * If ConfigManager holds a null id, Android's putString treats null as removing the key.
     */
    static void saveUserId() {
        synchronized (LOCK) {
            getPreferences().edit().putString(USER_ID_KEY, ConfigManager.getInstance().getUserId()).commit();
        }
    }

    /**
     * Fills the endpoint only when ConfigManager has none yet. When nothing is stored, it uses the
     * default from KeyStrings.
     */
    static void loadClientId() throws JSONException {
        if (ConfigManager.getInstance().getEndpointUrl() == null) {
            synchronized (LOCK) {
                SharedPreferences prefs = getPreferences();
                ConfigManager.getInstance().setEndpointUrl(prefs.getString(CLIENT_ID_KEY, KeyStrings.decodeKey("")));
            }
        }
    }

    static void clearMetadataErrors() {
        SharedPreferences pref = getPreferences();
        Logger.logMessage(Logger.LEVEL_INFO, KeyStrings.decodeKey(""));
        pref.edit().remove(METADATA_ERRORS_KEY).commit();
    }

    static void saveClientId() {
        synchronized (LOCK) {
            getPreferences().edit().putString(CLIENT_ID_KEY, ConfigManager.getInstance().getEndpointUrl()).commit();
        }
    }

    // Moves values from the legacy shared preferences into the file-backed store, once.
    private static synchronized void migratePreferences() {
        synchronized (PreferencesStore.class) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !migrated) {
                SharedPreferences prefs = FilePreferences.getInstance();
                // Copies only into an empty file store. If the store already has entries,
                // migration is marked done without copying.
                if (prefs.getAll().isEmpty()) {
                    Logger.logMessage(Logger.LEVEL_WARN, KeyStrings.decodeKey(""));
                    SharedPreferences def = ApplicationHolder.getApplication().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = prefs.edit();
                    String key = null;
                    String type = null;
                    try {
                        for (Map.Entry<String, ?> entry : def.getAll().entrySet()) {
                            // Null values are skipped, and strings, booleans and ints are copied.
                            // Any other type throws before commit, so nothing is written, the key
                            // and type are logged, and migrated stays false so the next call
                            // retries.
                            if (entry.getValue() != null) {
                                key = entry.getKey();
                                type = entry.getValue().getClass().getName();
                                if (entry.getValue() instanceof String) {
                                    edit.putString(entry.getKey(), entry.getValue().toString());
                                } else if (entry.getValue() instanceof Boolean) {
                                    edit.putBoolean(entry.getKey(), ((Boolean) entry.getValue()).booleanValue());
                                } else if (entry.getValue() instanceof Integer) {
                                    edit.putInt(entry.getKey(), ((Integer) entry.getValue()).intValue());
                                } else {
                                    throw new UnsupportedOperationException(ResourceStrings.decodeString(""));
                                }
                            }
                        }
                        edit.commit();
                        migrated = true;
                    } catch (Exception ex) {
                        ErrorLogger.logFormattedException(ex, KeyStrings.decodeKey(""), key, type);
                    }
                    // The legacy store is cleared only after a successful copy, so a failed
                    // attempt keeps the source data for the retry.
                    try {
                        if (migrated) {
                            def.edit().clear().commit();
                        }
                    } catch (Exception ex2) {
                        ErrorLogger.logException(ex2, ResourceStrings.decodeString(""));
                    }
                    Logger.logMessage(Logger.LEVEL_WARN, KeyStrings.decodeKey(""));
                } else {
                    migrated = true;
                }
            }
        }
    }

    /**
     * Returns null, not an empty array, when no errors are stored.
     */
    static JSONArray getMetadataErrors() throws JSONException {
        synchronized (LOCK) {
            SharedPreferences pref = getPreferences();
            JSONArray errorsArray;
            if (pref.contains(METADATA_ERRORS_KEY)) {
                String errors = pref.getString(METADATA_ERRORS_KEY, ResourceStrings.decodeString(""));
                errorsArray = new JSONArray(errors);
                return errorsArray;
            }
            errorsArray = null;
            return errorsArray;
        }
    }

    /**
     * Returns each key that starts with prefix, with its stored value turned into a string by
     * toString, so a stored boolean true becomes "true". An empty prefix matches every key.
     */
    static HashMap<String, PrefValue> loadPrefixedValues(String prefix) {
        ensureSupported();
        synchronized (LOCK) {
            Map<String, ?> prefs = getPreferences().getAll();
            HashMap<String, PrefValue> prefValues = new HashMap<>();
            for (String keys : prefs.keySet()) {
                if (keys.startsWith(prefix)) {
                    PrefValue value = PrefValueFactory.create(keys);
                    value.setValue(prefs.get(keys).toString());
                    prefValues.put(keys, value);
                }
            }
            return prefValues;
        }
    }

    /**
     * A feature is enabled only when its stored ordinal equals ENABLED's. A missing feature uses
     * DEFAULT's ordinal. Missing or unparsable policy JSON gives false, and parse errors are
     * logged.
     */
    static boolean hasUploadPolicy(String feature) {
        boolean enabled = false;
        synchronized (LOCK) {
            String value = getPreferences().getString(UPLOAD_POLICIES_KEY, null);
            if (value != null) {
                JSONObject policies;
                try {
                    policies = new JSONObject(value);
                    if (policies.optInt(feature, UploadPolicy.DEFAULT.ordinal()) == UploadPolicy.ENABLED.ordinal()) {
                        enabled = true;
                    }
                } catch (JSONException ex) {
                    ErrorLogger.logFormattedException(ex, ResourceStrings.decodeString(""), feature);
                    return false;
                }
            }
        }
        return enabled;
    }

    /**
     * A null config is ignored, so any config already stored stays in place.
     */
    static void saveOfflineConfig(JSONObject config) {
        if (config != null) {
            synchronized (LOCK) {
                getPreferences().edit().putString(OFFLINE_CONFIG_KEY, config.toString()).commit();
            }
        }
    }

    /**
     * Does nothing when no policies are stored. Otherwise it rewrites the object without the
     * feature; an absent feature leaves the content unchanged.
     */
    static void removeUploadPolicy(String feature) throws JSONException {
        synchronized (LOCK) {
            SharedPreferences prefs = getPreferences();
            String json = prefs.getString(UPLOAD_POLICIES_KEY, null);
            if (json != null) {
                JSONObject jObject = new JSONObject(json);
                jObject.remove(feature);
                prefs.edit().putString(UPLOAD_POLICIES_KEY, jObject.toString()).commit();
                Logger.logFormatted(Logger.LEVEL_INFO, ResourceStrings.decodeString(""), feature);
            }
        }
    }

    /**
     * Values are stored as enum ordinals, so reordering OfflineConfigPolicy constants changes what
     * saved values mean. Returns null when no policy has been stored.
     */
    static OfflineConfigPolicy getOfflineConfigPolicy() {
        OfflineConfigPolicy offlineConfigPolicy;
        synchronized (LOCK) {
            SharedPreferences prefs = getPreferences();
            if (prefs.contains(OFFLINE_CONFIG_POLICY_KEY)) {
                offlineConfigPolicy = OfflineConfigPolicy.values()[prefs.getInt(OFFLINE_CONFIG_POLICY_KEY, -1)];
            } else {
                offlineConfigPolicy = null;
            }
        }
        return offlineConfigPolicy;
    }

    /**
     * A parse failure is logged and returns null, the same as a missing config.
     */
    static JSONObject getOfflineConfig() {
        synchronized (LOCK) {
            JSONObject config;
            String strConfig = getPreferences().getString(OFFLINE_CONFIG_KEY, null);
            if (strConfig == null) {
                config = null;
                return config;
            }
            try {
                config = new JSONObject(strConfig);
                return config;
            } catch (JSONException ex) {
                ErrorLogger.logException(ex, ResourceStrings.decodeString(""));
                config = null;
            }
            return config;
        }
    }

    /**
     * policy must be non-null, because ordinal() is called on it.
     */
    static void setOfflineConfigPolicy(OfflineConfigPolicy policy) {
        synchronized (LOCK) {
            getPreferences().edit().putInt(OFFLINE_CONFIG_POLICY_KEY, policy.ordinal()).commit();
        }
    }

    static String getValidFallbackHash() {
        String string;
        synchronized (LOCK) {
            string = getPreferences().getString("Appsee_ValidFallbackHash", null);
        }
        return string;
    }

    /**
     * Converts each stored element, which must be a JSONObject, into a map. Returns null when no
     * list is stored, so callers must handle that case.
     */
    private static ArrayList<Map<String, Object>> getMetadataErrorMaps() throws JSONException {
        ArrayList<Map<String, Object>> list;
        JSONArray errorArray = getMetadataErrors();
        if (errorArray == null) {
            list = null;
        } else {
            list = new ArrayList<>();
            int i = 0;
            while (i < errorArray.length()) {
                int i2 = i + 1;
                list.add(JsonUtils.toMap((JSONObject) errorArray.get(i)));
                i = i2;
            }
        }
        return list;
    }

    static void setValidFallbackHash(String hash) {
        synchronized (LOCK) {
            getPreferences().edit().putString("Appsee_ValidFallbackHash", hash).commit();
        }
    }

    /**
     * Adds or replaces one feature's ordinal in the stored object. For example, {"a":1} with
     * feature b and a policy of ordinal 2 becomes {"a":1,"b":2}.
     */
    static void saveUploadPolicy(String feature, UploadPolicy uPolicy) throws JSONException {
        synchronized (LOCK) {
            SharedPreferences prefs = getPreferences();
            String json = prefs.getString(UPLOAD_POLICIES_KEY, null);
            JSONObject jObject = json == null ? new JSONObject() : new JSONObject(json);
            jObject.put(feature, uPolicy.ordinal());
            prefs.edit().putString(UPLOAD_POLICIES_KEY, jObject.toString()).commit();
            Logger.logFormatted(Logger.LEVEL_INFO, KeyStrings.decodeKey(""), jObject.toString());
        }
    }

    static void clearOfflineConfig() {
        synchronized (LOCK) {
            getPreferences().edit().remove(OFFLINE_CONFIG_KEY).commit();
        }
    }

    /**
     * Tries migration on each call on Lollipop and later, and after a success returns the file
     * store. Otherwise it uses the legacy preferences file under PREFERENCES_NAME.
     */
    private static SharedPreferences getPreferences() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            migratePreferences();
            if (migrated) {
                return FilePreferences.getInstance();
            }
        }
        return ApplicationHolder.getApplication().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
