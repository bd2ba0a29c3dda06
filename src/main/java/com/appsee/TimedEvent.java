/*
 * A named event with a timestamp, a flag and a ScreenType, serialized to JSON; the end time is
 * included only once one has been set.
 */
package com.appsee;

import org.json.JSONException;
import org.json.JSONObject;

class TimedEvent implements JsonSerializable {
    private long timestamp;
    private long endTime;
    private ScreenType type;
    private boolean flag;
    /**
     * -1 marks an end time that was never set, so passing -1 to setEndTime also leaves it out of
     * the JSON.
     */
    private final long unsetMarker = -1L;
    private String name;

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put(ErrorLogger.decodeString(""), name);
        object.put(StringResources.xorDecode(""), flag);
        // The type is written by ordinal, so a null type throws and reordering ScreenType changes
        // the written values.
        object.put(ErrorLogger.decodeString(""), type.ordinal());
        object.put(StringResources.xorDecode(""), timestamp);
        if (endTime != unsetMarker) {
            object.put(ErrorLogger.decodeString(""), endTime);
        }
        return object;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public ScreenType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(ScreenType type) {
        this.type = type;
    }

    public TimedEvent(String name, long timestamp, boolean flag, ScreenType type) {
        // Starts unset, so toJson omits the end time until setEndTime is called.
        endTime = unsetMarker;
        this.name = name;
        this.timestamp = timestamp;
        this.flag = flag;
        this.type = type;
    }
}
