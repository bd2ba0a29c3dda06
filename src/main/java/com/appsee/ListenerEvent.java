package com.appsee;

// One listener event, handed to each listener in turn
interface ListenerEvent {
    void dispatchTo(AppseeListener listener);
}
