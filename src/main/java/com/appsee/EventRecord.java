/*
 * Stores one touch sample as a JSON object. The constructor writes the slot, the action kind as
 * its ordinal, the coordinates, the time and an optional keyboard flag, and the getters read these
 * back with fallbacks when a field is missing.
 */
package com.appsee;

import org.json.JSONException;
import org.json.JSONObject;

class EventRecord extends JSONObject {
    /**
     * Returns -1 when the time field is absent or not numeric.
     */
    public long getTime() {
        try {
            return getLong(FileUploader.xorDecode(""));
        } catch (JSONException e) {
            return -1;
        }
    }

    /**
     * Each put can throw JSONException, which propagates to the caller, so a record is only built
     * when every required field is written.
     */
    EventRecord(short slot, short x, short y, long time, TouchAction kind, boolean keyboardVisible) throws JSONException {
        put(FileUploader.xorDecode(""), slot);
        put(KeyStrings.decode(""), kind.ordinal());
        put(FileUploader.xorDecode(""), x);
        put(KeyStrings.decode(""), y);
        put(FileUploader.xorDecode(""), time);
        // The keyboard flag is only written when true, so a missing flag means the keyboard was
        // not visible.
        if (keyboardVisible) {
            put(KeyStrings.decode(""), 1);
        }
    }

    short getSlot() {
        try {
            return (short) getInt(FileUploader.xorDecode(""));
        } catch (JSONException e) {
            return -1;
        }
    }

    /**
     * The kind is stored as an ordinal, so the decoded value depends on TouchAction's declaration
     * order. A missing field gives UNKNOWN.
     */
    public TouchAction getKind() {
        try {
            return TouchAction.values()[getInt(KeyStrings.decode(""))];
        } catch (JSONException e) {
            return TouchAction.UNKNOWN;
        }
    }
}
