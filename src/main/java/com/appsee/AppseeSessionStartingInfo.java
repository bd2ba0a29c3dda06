package com.appsee;

/** A session is about to start. */
public class AppseeSessionStartingInfo {
    AppseeSessionStartingInfo() {
    }
}
