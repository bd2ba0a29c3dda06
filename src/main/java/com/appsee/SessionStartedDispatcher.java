/*
 * Tells a listener that a session started, building the event from ConfigManager's app name and
 * read-only flag as they are at dispatch time.
 */
package com.appsee;

class SessionStartedDispatcher implements ListenerEvent {
    final RecordingController owner;
    SessionStartedDispatcher(RecordingController owner2) {
        this.owner = owner2;
    }

    @Override
    public void dispatchTo(AppseeListener listener) {
        listener.onAppseeSessionStarted(new AppseeSessionStartedInfo(ConfigManager.getInstance().getAppName(), ConfigManager.getInstance().isReadOnly()));
    }
}
