package com.appsee;

/** The session is about to end; a listener can keep it going with {@link #setShouldEndSession}. */
public class AppseeSessionEndingInfo {
    private final String appName;
    private boolean shouldEndSession;

    AppseeSessionEndingInfo(String appName, boolean shouldEndSession) {
        this.appName = appName;
        this.shouldEndSession = shouldEndSession;
    }

    public String getAppName() {
        return appName;
    }

    public boolean shouldEndSession() {
        return shouldEndSession;
    }

    public void setShouldEndSession(boolean shouldEndSession) {
        this.shouldEndSession = shouldEndSession;
    }
}
