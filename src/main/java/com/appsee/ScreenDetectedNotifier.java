/*
 * A listener event that carries screen-detection info; dispatchTo passes the stored info to the
 * listener's onAppseeScreenDetected.
 */
package com.appsee;

class ScreenDetectedNotifier implements ListenerEvent
{
  final EventRecorder owner;
  final AppseeScreenDetectedInfo info;
  
  ScreenDetectedNotifier(EventRecorder owner, AppseeScreenDetectedInfo info)
  {
    this.owner = owner;
    this.info = info;
  }
  
  @Override
  public void dispatchTo(AppseeListener listener)
  {
    listener.onAppseeScreenDetected(this.info);
  }
}
