package com.appsee;

class DelegatingTask implements Task {
    final ActivityTracker owner;

    @Override
    public void execute() throws Exception {
        SessionClock.getInstance().isStarted();
    }

    DelegatingTask(ActivityTracker owner2) {
        this.owner = owner2;
    }
}
