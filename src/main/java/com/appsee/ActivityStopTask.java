/*
 * Task that, when executed, reports the given activity to the tracker's owner as not active,
 * passing whether it is changing configuration.
 */
package com.appsee;

import android.app.Activity;

class ActivityStopTask
  implements Task
{
  final ActivityTracker owner;
  final Activity activity;
  
  @Override
  public void execute()
    throws Exception
  {
    this.owner.owner.updateActivityState(this.activity, false, this.activity.isChangingConfigurations());
  }
  
  ActivityStopTask(ActivityTracker owner, Activity activity)
  {
    this.owner = owner;
    this.activity = activity;
  }
}
