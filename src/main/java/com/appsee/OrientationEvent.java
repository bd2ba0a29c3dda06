/*
 * Pairs a timestamp with an Orientation and serializes both to JSON, writing the orientation as
 * its enum ordinal.
 */
package com.appsee;

import org.json.JSONException;
import org.json.JSONObject;

class OrientationEvent implements JsonSerializable {
    private long timestamp;
    Orientation orientation;

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put(ViewBounds.decodeString(""), getTimestamp());
        // The ordinal ties the written value to the declaration order of Orientation, so
        // reordering its constants changes the output. A null orientation throws
        // NullPointerException here.
        object.put(ScreenReporter.xorDecode(""), orientation.ordinal());
        return object;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public OrientationEvent(long timestamp, Orientation orientation) {
        this.timestamp = timestamp;
        this.orientation = orientation;
    }
}
