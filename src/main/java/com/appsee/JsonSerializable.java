/*
 * Objects that render themselves as a JSONObject, which may throw JSONException.
 */
package com.appsee;

import org.json.JSONException;
import org.json.JSONObject;

interface JsonSerializable {
    JSONObject toJson() throws JSONException;
}
