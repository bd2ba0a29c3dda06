/*
 * An immutable event for listeners when a session starts, carrying the app name and a read-only
 * flag, both set at construction by package code.
 */
package com.appsee;

/** The session has started. */
public class AppseeSessionStartedInfo {
    private final String appName;
    private final boolean readOnly;

    AppseeSessionStartedInfo(String appName, boolean readOnly) {
        this.appName = appName;
        this.readOnly = readOnly;
    }

    public String getAppName() {
        return appName;
    }

    public boolean isReadOnly() {
        return readOnly;
    }
}
