/*
 * Task that reports an activity's state to the lifecycle listener, flagging whether the activity
 * is being torn down because of a configuration change.
 */
package com.appsee;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

class ConfigChangeTask implements Task {
    final ActivityLifecycleHandler controller;
    final Activity activity;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void execute() throws Exception {
        boolean savingState = false;
        // From API 11 the platform answers this directly; older versions instead check, through
        // reflection, whether a particular method is on the current call stack.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            savingState = activity.isChangingConfigurations();
        } else {
            savingState = ReflectionUtils.isMethodOnStack(StringResources.xorDecode(""));
        }

        // The second argument is always false here; only the configuration-change flag varies.
        controller.lifecycleListener.updateActivityState(activity, false, savingState);
    }

    ConfigChangeTask(ActivityLifecycleHandler controller, Activity activity) {
        this.controller = controller;
        this.activity = activity;
    }
}
