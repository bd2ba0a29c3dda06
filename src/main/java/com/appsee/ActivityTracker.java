/*
 * Listens to activity lifecycle callbacks and passes the stop, resume, pause and destroy events to
 * AppseeDispatcher.runSafely as task objects, while the create, start and save-state callbacks do
 * nothing. Each of those four handled callbacks first sets a pending flag, which isPending reports
 * to callers.
 */
package com.appsee;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

/**
 * Application.ActivityLifecycleCallbacks exists only from API level 14, which this annotation
 * marks.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    final SessionTracker owner;
    /**
     * Every handled callback sets this flag to true before dispatching its task, and only the
     * constructor sets it to false.
     */
    private boolean pending;

    ActivityTracker(SessionTracker tracker) {
        this.owner = tracker;
        this.pending = false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        this.pending = true;
        AppseeDispatcher.runSafely(new ActivityStopTask(this, activity));
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.pending = true;
        AppseeDispatcher.runSafely(new ActivityResumeTask(this, activity));
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Unlike the other dispatched tasks, the pause task receives only this tracker and not the
        // activity.
        this.pending = true;
        AppseeDispatcher.runSafely(new ActivityPauseTask(this));
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        this.pending = true;
        AppseeDispatcher.runSafely(new ActivityStateTask(this, activity));
    }

    boolean isPending() {
        return this.pending;
    }
}
