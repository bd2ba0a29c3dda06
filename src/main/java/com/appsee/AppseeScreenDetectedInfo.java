/*
 * An immutable event for listeners that carries one screen name, set by package code and read
 * through getScreenName.
 */
package com.appsee;

/** A screen the SDK detected. */
public class AppseeScreenDetectedInfo {
    private final String screenName;

    AppseeScreenDetectedInfo(String screenName) {
        this.screenName = screenName;
    }

    public String getScreenName() {
        return screenName;
    }
}
