package com.appsee;

class SessionStartedDispatcher implements SessionStartedHandler {
    final RecordingController owner;
    SessionStartedDispatcher(RecordingController owner2) {
        this.owner = owner2;
    }

    @Override
    public void dispatch(AppseeListener listener) {
        listener.onAppseeSessionStarted(new AppseeSessionStartedInfo(com.appsee.RemoteConfig.getInstance().getAppName(), com.appsee.RemoteConfig.getInstance().isReadOnly()));
    }
}
