package com.appsee;

import android.app.Activity;
import android.app.Instrumentation;

// Below API 14 there are no lifecycle callbacks: this instrumentation, set in place of the
// activity's own, tells the session tracker when an activity resumes and stops
class ActivityLifecycleHandler extends Instrumentation {
    final SessionTracker lifecycleListener;

    ActivityLifecycleHandler(SessionTracker tracker) {
        this.lifecycleListener = tracker;
    }

    @Override
    public void callActivityOnResume(Activity activity) {
        super.callActivityOnResume(activity);
        lifecycleListener.setActivityForeground(activity, true);
    }

    @Override
    public void callActivityOnStop(Activity activity) {
        super.callActivityOnStop(activity);
        AppseeDispatcher.runSafely(new ConfigChangeTask(this, activity));
    }
}
