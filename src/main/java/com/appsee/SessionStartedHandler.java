package com.appsee;

// One listener event, handed to each listener in turn
interface SessionStartedHandler {
    void dispatchTo(AppseeListener listener);
}
