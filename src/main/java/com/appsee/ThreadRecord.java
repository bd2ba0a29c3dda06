/*
 * One thread's state for an ExceptionReport: its id, its name, whether it is the crashed thread,
 * and its stack frames. toJson writes the first three as JSON fields. It then builds an array with
 * one entry per stack frame, in stack order, each made by ExceptionReport.serializeElement with
 * the owning report.
 */
package com.appsee;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ThreadRecord {
    final ExceptionReport owner;
    private StackTraceElement[] stackTrace;
    private boolean crashed;
    private String threadName;
    private long threadId;

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(ResourceKeys.decodeXorString(""), threadId);
        jsonObject.put(HandlerTaskScheduler.decodeString(""), threadName);
        jsonObject.put(ResourceKeys.decodeXorString(""), crashed);
        JSONArray jsonArray = new JSONArray();
        int i = 0;
        // The index is incremented before use, so stackTrace[i - 1] walks indices 0 to length - 1;
        // an empty stack gives an empty array.
        while (i < stackTrace.length) {
            i++;
            jsonArray.put(ExceptionReport.serializeElement(this.owner, stackTrace[i - 1]));
        }
        jsonObject.put(HandlerTaskScheduler.decodeString(""), jsonArray);
        return jsonObject;
    }

    public ThreadRecord(ExceptionReport exceptionReport, long threadId, String threadName, boolean crashed, StackTraceElement[] stackTrace) {
        this.owner = exceptionReport;
        this.threadId = threadId;
        this.threadName = threadName;
        this.crashed = crashed;
        this.stackTrace = stackTrace;
    }
}
