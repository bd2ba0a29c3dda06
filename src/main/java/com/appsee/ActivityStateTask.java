/*
 * Task that, when executed, reports an activity's state to the tracker's owner, including whether
 * the activity is changing configurations, and then removes that activity from the owner.
 */
package com.appsee;

import android.app.Activity;

class ActivityStateTask
implements Task {
    final Activity activity;
    final ActivityTracker owner;

    ActivityStateTask(ActivityTracker activityTracker, Activity activity) {
        this.owner = activityTracker;
        this.activity = activity;
    }

    @Override
    public void execute() throws Exception {
        this.owner.owner.updateActivityState(this.activity, false, this.activity.isChangingConfigurations());
        this.owner.owner.removeActivity(this.activity);
    }
}
