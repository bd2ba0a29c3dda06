package com.appsee;

import android.app.Activity;

class ActivityResumeTask
  implements Task
{
  final ActivityLifecycleHandler owner;
  final Activity activity;
  
  @Override
  public void execute()
    throws Exception
  {
    this.owner.tracker.setActivityForeground(this.activity, true);
  }
  
  ActivityResumeTask(ActivityLifecycleHandler owner, Activity activity)
  {
    this.owner = owner;
    this.activity = activity;
  }
}
