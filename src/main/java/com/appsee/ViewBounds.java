/*
 * Records a timestamp with an optional Rect that it copies, and serialises both to a JSONObject,
 * the Rect as an array of left, top, width and height; decodeString is an unrelated static XOR
 * helper.
 */
package com.appsee;

import android.graphics.Rect;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ViewBounds {

    private long timestamp;
    private Rect bounds;

    public long getTimestamp() {
        return timestamp;
    }

    public void setBounds(Rect bounds) {
        // Stores a copy, so later changes to the caller's Rect do not affect this object; null
        // clears the bounds.
        this.bounds = bounds != null ? new Rect(bounds) : null;
    }

    public Rect getBounds() {
        // Returns the stored Rect itself, not a copy.
        return bounds;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(TwoFingerGestureDetector.xorDecode(""), timestamp);
        // With no bounds the JSON holds only the timestamp.
        if (bounds != null) {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(bounds.left);
            jsonArray.put(bounds.top);
            // Width and height are written instead of right and bottom: left 10 with right 110
            // gives a width of 100.
            jsonArray.put(bounds.width());
            jsonArray.put(bounds.height());
            jsonObject.put(JsonUtils.xorDecode(""), jsonArray);
        }
        return jsonObject;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public ViewBounds(Rect rect, long timestamp) {
        this.timestamp = timestamp;
        setBounds(rect);
    }

    /**
     * Uses the same alternating scheme as the other decoders, with 17 on the last char and 12 on
     * the one before, repeating backwards.
     */
    public static String decodeString(String data) {
        char[] chars = new char[data.length()];
        int i;
        for (i = chars.length - 1; i >= 0; ) {
            chars[i] = (char) (data.charAt(i) ^ 17);
            if (i - 1 < 0) {
                break;
            }
            chars[i - 1] = (char) (data.charAt(i - 1) ^ 12);
            i = (i - 1) - 1;
        }
        return new String(chars);
    }
}
