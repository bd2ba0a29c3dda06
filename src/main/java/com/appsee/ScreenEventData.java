/*
 * Describes one screen event: an EventType, an active flag, start and end times, an optional
 * rectangle, an index and an optional list of short values. toJson writes the type's ordinal, the
 * flag as 1 or 0, both times, the values when present, and the region as left, top, width and
 * height. Its keys come from ErrorLogger.decodeString and ScreenRecorder.xorDecode. The index is
 * stored but not written to JSON, and the two type predicates group the capture kinds and the mask
 * kinds.
 */
package com.appsee;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ScreenEventData implements JsonSerializable {
    private Rect region;
    private EventType type;
    private boolean active;

    private long startTime;
    private long endTime;
    private int index;
    private List<Short> values;

    /**
     * Copies both rect and rawValues, so later changes to the caller's objects do not alter this
     * event. A null or empty array leaves values null.
     */
    public ScreenEventData(EventType screenEventType, boolean active, short[] rawValues, long startTime, long endTime, Rect rect, int index) {
        this.type = screenEventType;
        this.active = active;
        this.startTime = startTime;
        this.endTime = endTime;
        setRegion(rect);
        this.index = index;
        if (rawValues != null && rawValues.length > 0) {
            this.values = new ArrayList(rawValues.length);
            int length = rawValues.length;
            int i = 0;
            int j = 0;
            // i and j advance together, so this copies rawValues[0] through rawValues[length - 1]
            // in order, boxing each short.
            while (i < length) {
                this.values.add(Short.valueOf(rawValues[j]));
                i++;
                j++;
            }
        }
    }

    public boolean isCaptureType() {
        return this.type == EventType.CAPTURE || this.type == EventType.CAPTURE_DIFF || this.type == EventType.CAPTURE_FULL || this.type == EventType.CAPTURE_PARTIAL;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        // The ordinal ties the JSON to the order in which the enum constants are declared, so
        // reordering EventType changes the numbers written.
        result.put(ErrorLogger.decodeString(""), this.type.ordinal());
        result.put(ScreenRecorder.xorDecode(""), this.active ? 1 : 0);
        result.put(ErrorLogger.decodeString(""), this.startTime);
        result.put(ScreenRecorder.xorDecode(""), this.endTime);

        // An absent or empty list leaves the key out entirely rather than writing an empty array.
        if (this.values != null && !this.values.isEmpty()) {
            result.put(ErrorLogger.decodeString(""), new JSONArray(this.values));
        }

        // With no region, regionToJson returns null, and org.json's put with a null value removes
        // the key, so no region entry appears.
        result.put(ScreenRecorder.xorDecode(""), regionToJson());
        return result;
    }

    public boolean isMaskType() {
        return this.type == EventType.MASK || this.type == EventType.MASK_REGION;
    }

    /**
     * After this call, toJson leaves out the values key.
     */
    public void clearValues() {
        this.values = null;
    }

    private JSONObject regionToJson() throws JSONException {
        if (this.region == null) return null;
        JSONObject result = new JSONObject();
        result.put(ErrorLogger.decodeString(""), this.region.left);
        result.put(ScreenRecorder.xorDecode(""), this.region.top);
        // Width and height are derived from the edges. For example, left 10, right 110, top 20 and
        // bottom 70 give width 100 and height 50.
        result.put(ErrorLogger.decodeString(""), this.region.right - this.region.left);
        result.put(ScreenRecorder.xorDecode(""), this.region.bottom - this.region.top);
        return result;
    }

    /**
     * Stores a copy of rect, or null when rect is null.
     */
    public void setRegion(Rect rect) {
        this.region = rect != null ? new Rect(rect) : null;
    }

    // Getters and setters
    public long getEndTime() { return this.endTime; }
    public boolean isActive() { return this.active; }
    public long getStartTime() { return this.startTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    public EventType getType() { return this.type; }
    public void setType(EventType screenEventType) { this.type = screenEventType; }
    public int getIndex() { return this.index; }
    public void setIndex(int index) { this.index = index; }
    public void setActive(boolean active) { this.active = active; }
    public Rect getRegion() { return this.region; }
    public List<Short> getValues() { return this.values; }
}
