/*
 * Holds a JSONObject payload together with an EntrySource in two mutable fields.
 */
package com.appsee;

import org.json.JSONObject;

class JsonEntry {
    JSONObject payload;
    EntrySource source;

    JsonEntry(JSONObject payload, EntrySource source) {
        this.payload = payload;
        this.source = source;
    }
}
