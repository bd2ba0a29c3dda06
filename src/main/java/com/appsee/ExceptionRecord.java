package com.appsee;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ExceptionRecord {
    final ExceptionReport owner;
    private StackTraceElement[] stackTrace;
    private boolean fatal;
    private String message;
    private long timestamp;

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(ResourceKeys.decodeXorString(""), timestamp);
        jsonObject.put(HandlerTaskScheduler.decodeString(""), message);
        jsonObject.put(ResourceKeys.decodeXorString(""), fatal);
        JSONArray jsonArray = new JSONArray();
        int i = 0;
        while (i < stackTrace.length) {
            ExceptionReport exceptionReport = this.owner;
            i++;
            jsonArray.put(ExceptionReport.serializeElement(exceptionReport, stackTrace[i - 1]));
        }
        jsonObject.put(HandlerTaskScheduler.decodeString(""), jsonArray);
        return jsonObject;
    }

    public ExceptionRecord(ExceptionReport exceptionReport, long timestamp, String message, boolean fatal, StackTraceElement[] stackTrace) {
        this.owner = exceptionReport;
        this.timestamp = timestamp;
        this.message = message;
        this.fatal = fatal;
        this.stackTrace = stackTrace;
    }
}
