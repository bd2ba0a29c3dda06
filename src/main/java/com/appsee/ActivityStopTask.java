package com.appsee;

import android.app.Activity;

class ActivityStopTask
  implements Task
{
  final ActivityStateHandler owner;
  final Activity activity;
  
  @Override
  public void execute()
    throws Exception
  {
    this.owner.tracker.updateActivityState(this.activity, false, this.activity.isChangingConfigurations());
  }
  
  ActivityStopTask(ActivityStateHandler owner, Activity activity)
  {
    this.owner = owner;
    this.activity = activity;
  }
}
