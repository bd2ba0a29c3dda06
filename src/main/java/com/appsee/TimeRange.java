/*
 * Pair of start and end times, in whatever unit callers pass, that serializes to a two-field JSON
 * object; only the end can change after construction.
 */
package com.appsee;

import org.json.JSONException;
import org.json.JSONObject;

class TimeRange
        implements JsonSerializable {
    private long startTime;
    private long endTime;

    public TimeRange(long start, long end) {
        this.startTime = start;
        this.endTime = end;
    }

    public void setEndTime(long l) {
        this.endTime = l;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put(FileUploader.xorDecode(""), this.startTime);
        jSONObject.put(ViewBounds.decodeString(""), this.endTime);
        return jSONObject;
    }
}
