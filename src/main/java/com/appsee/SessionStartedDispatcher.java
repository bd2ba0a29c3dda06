package com.appsee;

class SessionStartedDispatcher implements ListenerEvent {
    final RecordingController owner;
    SessionStartedDispatcher(RecordingController owner2) {
        this.owner = owner2;
    }

    @Override
    public void dispatchTo(AppseeListener listener) {
        listener.onAppseeSessionStarted(new AppseeSessionStartedInfo(com.appsee.ConfigManager.getInstance().getAppName(), com.appsee.ConfigManager.getInstance().isReadOnly()));
    }
}
