/*
 * Models one named event with a timestamp, an optional duration and an optional property map, and
 * writes it out as a JSONObject through toJson.
 */
package com.appsee;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class AnalyticsEvent implements JsonSerializable {

    private long timestamp;
    private Map<String, Object> properties;
    private String name;
    /**
     * The sentinel -1 means no duration is set. Because duration starts at this value, toJson
     * leaves the duration key out until setDuration stores a different number.
     */
    private final long baseTime = -1;
    private long duration = -1;

    /**
     * The map is stored by reference, so changes the caller makes to it later still show up in
     * toJson.
     */
    public AnalyticsEvent(String eventName, Map<String, Object> eventProperties) {
        name = eventName;
        properties = eventProperties;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        result.put(NamedStringList.decodeString(""), this.getName());
        result.put(TouchTracker.xorDecode(""), getTimestamp());
        
        // For example, setDuration(250) adds 250 under the duration key, while an event that was
        // never given a duration has no such key.
        if (this.duration != baseTime) {
            result.put(NamedStringList.decodeString(""), this.duration);
        }

        // A null or empty map adds no nested object. Otherwise each entry is copied into a new
        // JSONObject, and put can throw JSONException for a value it rejects, such as a non-finite
        // Double.
        if (properties != null && !properties.isEmpty()) {
            JSONObject customProperties = new JSONObject();
            for (Map.Entry<String, Object> entry : properties.entrySet()) {
                customProperties.put(entry.getKey(), entry.getValue());
            }
            result.put(TouchTracker.xorDecode(""), customProperties);
        }

        return result;
    }
}
