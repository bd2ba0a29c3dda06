/*
 * Describes a view-related event with a kind, category, label, timestamp, optional bounds,
 * optional payload and a success flag. It serializes to JSON using keys from
 * ScreenReporter.xorDecode and NamedStringList.decodeString. Every event writes its kind ordinal,
 * timestamp, label and category. Only VIEW events add anything more: the payload and the success
 * flag as 1 or 0 when Hex.isNullOrEmpty is false for the payload, and the bounds.
 */
package com.appsee;

import android.graphics.Rect;

import org.json.JSONException;
import org.json.JSONObject;

class ViewEventData implements JsonSerializable {
    private EventKind kind;
    private String category;
    private String label;
    private boolean success;
    private long timestamp;
    private Rect bounds;
    private String payload;

    public ViewEventData(EventKind kind, String category, String label, long timestamp, Rect bounds) {
        this.kind = kind;
        this.category = category;
        this.label = label;
        this.timestamp = timestamp;
        // The bounds are copied, so later edits to the caller's Rect do not change this event.
        this.bounds = bounds != null ? new Rect(bounds) : null;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        result.put(ScreenReporter.xorDecode(""), this.kind.ordinal());
        result.put(NamedStringList.decodeString(""), this.timestamp);
        result.put(ScreenReporter.xorDecode(""), this.label);
        result.put(NamedStringList.decodeString(""), this.category);

        if (this.kind == EventKind.VIEW) {
            // This check controls both the payload and the success keys, so success is never
            // written without a payload.
            if (!Hex.isNullOrEmpty(this.payload)) {
                result.put(ScreenReporter.xorDecode(""), this.payload);
                result.put(NamedStringList.decodeString(""), this.success ? 1 : 0);
            }
            // boundsToJson may return null, and org.json's put with a null value removes the key,
            // so such events have no bounds entry.
            result.put(ScreenReporter.xorDecode(""), boundsToJson());
        }
        return result;
    }

    private JSONObject boundsToJson() throws JSONException {
        // A rectangle with zero width or zero height is treated the same as having no bounds.
        if (this.bounds == null || this.bounds.width() == 0 || this.bounds.height() == 0) {
            return null;
        }
        JSONObject result = new JSONObject();
        result.put(NamedStringList.decodeString(""), this.bounds.left);
        result.put(ScreenReporter.xorDecode(""), this.bounds.top);
        // Width and height are derived from the edges; for example, left 5 and right 45 give a
        // width of 40.
        result.put(NamedStringList.decodeString(""), this.bounds.right - this.bounds.left);
        result.put(ScreenReporter.xorDecode(""), this.bounds.bottom - this.bounds.top);
        return result;
    }

    // Getters and setters
    public EventKind getKind() { return this.kind; }
    public void setKind(EventKind kind) { this.kind = kind; }

    public long getTimestamp() { return this.timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    public String getLabel() { return this.label; }
    public void setLabel(String label) { this.label = label; }

    public void setPayload(String payload) { this.payload = payload; }
    public String getCategory() { return this.category; }
    public void setCategory(String category) { this.category = category; }
    /**
     * The Boolean is unboxed on assignment, so passing null throws a NullPointerException.
     */
    public void setSuccess(Boolean success) { this.success = success; }
}
