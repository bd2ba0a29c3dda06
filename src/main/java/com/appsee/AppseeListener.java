package com.appsee;

/** Receives the SDK's session and screen events; add one with {@link Appsee#addListener}. */
public interface AppseeListener {
    void onAppseeScreenDetected(AppseeScreenDetectedInfo info);

    void onAppseeSessionEnded(AppseeSessionEndedInfo info);

    void onAppseeSessionEnding(AppseeSessionEndingInfo info);

    void onAppseeSessionStarted(AppseeSessionStartedInfo info);

    void onAppseeSessionStarting(AppseeSessionStartingInfo info);
}
