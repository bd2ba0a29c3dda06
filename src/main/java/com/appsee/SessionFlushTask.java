package com.appsee;

final class SessionFlushTask
  implements Runnable
{
  final ExceptionReport session;
  
  SessionFlushTask(ExceptionReport session)
  {
    this.session = session;
  }
  
  @Override
  public void run()
  {
    CrashHandler.submitCrash(this.session);
  }
}
