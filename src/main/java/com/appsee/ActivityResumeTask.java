/*
 * Task that, when executed, asks the tracker's owner to mark the given activity as being in the
 * foreground.
 */
package com.appsee;

import android.app.Activity;

class ActivityResumeTask
  implements Task
{
  final ActivityTracker owner;
  final Activity activity;
  
  @Override
  public void execute()
    throws Exception
  {
    this.owner.owner.setActivityForeground(this.activity, true);
  }
  
  ActivityResumeTask(ActivityTracker owner, Activity activity)
  {
    this.owner = owner;
    this.activity = activity;
  }
}
