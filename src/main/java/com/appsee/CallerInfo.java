package com.appsee;

class CallerInfo
{
  public static String callerClass = null;
  public static String callerMethod = null;
  
  public static void trace(boolean captureCaller, int reportCode, boolean reportFlag)
    throws Exception
  {
    if (captureCaller)
    {
      StackTraceElement callerFrame = ReflectionUtils.getCallerFrame();
      if (callerFrame == null) {
        throw new Exception(ScreenRecorder.xorDecode(""));
      }
      callerClass = callerFrame.getClassName().replace('.', '/');
      callerMethod = callerFrame.getMethodName();
      return;
    }
    Logger.logMessage(1, ViewBounds.decodeString(""));
    ExceptionReport report = new ExceptionReport(reportCode, reportFlag);
    CrashHandler.reportCrash(report);
    Logger.logMessage(1, ScreenRecorder.xorDecode(""));
  }
}
