package com.appsee;

final class CrashSubmitTask
  implements Runnable
{
  final ExceptionReport report;
  
  CrashSubmitTask(ExceptionReport report)
  {
    this.report = report;
  }
  
  @Override
  public void run()
  {
    CrashHandler.submitCrash(this.report);
  }
}
