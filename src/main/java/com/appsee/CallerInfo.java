/*
 * Either stores the calling frame's class and method in shared static fields, or logs before and
 * after building an exception report from the given code and flag and passing it to the crash
 * handler.
 */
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
      // With no frame, the method throws, and the static fields keep their earlier values.
      if (callerFrame == null) {
        throw new Exception(ScreenRecorder.xorDecode(""));
      }
      // Dots become slashes, so a.b.C is stored as a/b/C.
      callerClass = callerFrame.getClassName().replace('.', '/');
      callerMethod = callerFrame.getMethodName();
      return;
    }
    Logger.logMessage(Logger.LEVEL_INFO, ViewBounds.decodeString(""));
    ExceptionReport report = new ExceptionReport(reportCode, reportFlag);
    CrashHandler.reportCrash(report);
    Logger.logMessage(Logger.LEVEL_INFO, ScreenRecorder.xorDecode(""));
  }
}
