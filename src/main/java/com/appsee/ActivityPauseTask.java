/*
 * A Task bound to the ActivityTracker that created it; execute only asks the shared SessionClock
 * whether it has started.
 */
package com.appsee;

class ActivityPauseTask implements Task {
    final ActivityTracker owner;

    @Override
    public void execute() throws Exception {
        SessionClock.getInstance().isStarted();
    }

    ActivityPauseTask(ActivityTracker owner2) {
        this.owner = owner2;
    }
}
