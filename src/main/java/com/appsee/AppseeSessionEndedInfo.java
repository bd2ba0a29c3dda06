/*
 * An immutable event for listeners that carries the app name, set by package code when the session
 * ends.
 */
package com.appsee;

/** The session has ended. */
public class AppseeSessionEndedInfo {
    private final String appName;

    AppseeSessionEndedInfo(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }
}
