package com.appsee;

import org.json.JSONException;
import org.json.JSONObject;

class EventRecord extends JSONObject {
    public long getTime() {
        try {
            return getLong(FileUploader.xorDecode(""));
        } catch (JSONException e) {
            return -1;
        }
    }

    EventRecord(short code, short compressedLength, short originalLength, long time, TouchAction kind, boolean isCompressed) throws JSONException {
        put(FileUploader.xorDecode(""), code);
        put(KeyStrings.decode(""), kind.ordinal());
        put(FileUploader.xorDecode(""), compressedLength);
        put(KeyStrings.decode(""), originalLength);
        put(FileUploader.xorDecode(""), time);
        if (isCompressed) {
            put(KeyStrings.decode(""), 1);
        }
    }

    short getCode() {
        try {
            return (short) getInt(FileUploader.xorDecode(""));
        } catch (JSONException e) {
            return -1;
        }
    }

    public TouchAction getKind() {
        try {
            return TouchAction.values()[getInt(KeyStrings.decode(""))];
        } catch (JSONException e) {
            return TouchAction.UNKNOWN;
        }
    }
}
