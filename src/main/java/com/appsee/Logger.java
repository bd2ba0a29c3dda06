/*
 * Writes tagged, thread-stamped messages to the Android log, filtered against the shared level
 * threshold in Appsee.logLevel, and can also forward each line to ErrorReporter's file log.
 * logMessage, logFormatted and logError all go through logInternal, which calls isLoggable first.
 * captureLogcatIfEnabled separately runs an external command and copies its output into a file
 * capped at 1 MiB. captureLogcat and appendLine share the static bytesWritten counter, so
 * captureLogcat must reset or seed it before any appendLine call.
 */
package com.appsee;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Locale;

class Logger
{
	  public static final int LEVEL_ERROR = 3;
	  public static final int LEVEL_DEBUG = 0;
	  static final String TAG = "appsee";
	  public static final int LEVEL_WARN = 2;
	  private static final int LOGCAT_TIMEOUT_MS = 1000;
	  private static long bytesWritten = 0L;
	  private static boolean fileLogEnabled = false;
	  public static final int LEVEL_INFO = 1;
	  
	  /**
	   * When ignoreFilter is true the message goes out at error priority whatever its level, but
	   * isLoggable still has to accept the level first.
	   */
	  private static void logInternal(String format, Exception e, int level, boolean ignoreFilter)
	  {
	    try
	    {
	      if (isLoggable(level)) {
	        // A null message becomes empty so that the formatting below still has a non-null
	        // argument.
	        if (format == null) {
	          format = "";
	        }
	        if (e != null) {
	          format = String.format(TwoFingerGestureDetector.xorDecode(""), new Object[] { format, Log.getStackTraceString(e) });
	        }
	        long l1 = Thread.currentThread().getId();
	        format = String.format(Locale.US, SessionTracker.decodeXorString(""), new Object[] { Long.valueOf(l1), format });
	        // Only LEVEL_ERROR (3) or a forced call reaches Log.e; debug, info and warn messages
	        // (0 to 2) all use debug priority.
	        if ((ignoreFilter) || (level >= LEVEL_ERROR)) {
	          Log.e("appsee", format);
	        } else {
	          Log.d("appsee", format);
	        }
	        // setFileLogging switches this on; the file receives the same fully formatted line,
	        // thread id included.
	        if (fileLogEnabled)
	        {
	          ErrorReporter.writeLogLine(format);
	        }
	      }
	    }
	    catch (Exception error)
	    {
	      // Any failure while formatting is reported at error priority with its stack trace; if
	      // even that fails, a fixed fallback text is used instead.
	      String message2;
	      try
	      {
	        message2 = Log.getStackTraceString(error);
	      }
	      catch (Exception e2)
	      {
	        message2 = TwoFingerGestureDetector.xorDecode("");
	      }
	      Log.e("appsee", String.format(SessionTracker.decodeXorString(""), new Object[] { message2, format }));
	    }
	  }
	  

	  /**
	   * Reads the command's stdout line by line until it reaches the marker logged below, runs out
	   * of output, passes 1000 ms, or hits the size cap.
	   */
	  private static void captureLogcat()
	    throws Exception
	  {
	    Process process = Runtime.getRuntime().exec(TwoFingerGestureDetector.xorDecode(""));
	    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
	    FileOutputStream fs = null;
	    
	    // Written to the log so that reading can stop once this line shows up again
	    String marker = String.format(SessionTracker.decodeXorString(""), new Object[] { new Date().toString() });
	    // Logged before reading starts, so every line the command printed earlier comes before the
	    // marker.
	    Log.d("appsee", marker);
	    
	    long startTime = DeviceInfo.getElapsedRealtime();
	    bytesWritten = 0L;
	    try
	    {
	      // The elapsed time is checked only between reads, so a readLine that blocks is not cut
	      // short.
	      while (DeviceInfo.getElapsedRealtime() - startTime <= LOGCAT_TIMEOUT_MS)
	      {
	        String line = reader.readLine();
	        if ((line == null) || (line.contains(marker))) {
	          break;
	        }
	        // The file is opened lazily on the first line, so empty output creates no file. It is
	        // opened in append mode, and bytesWritten is seeded from its current length so that
	        // the cap covers earlier content too.
	        if (fs == null)
	        {
	          File file = ErrorReporter.createOutputFile(TwoFingerGestureDetector.xorDecode(""));
	          if (file.exists()) {
	            bytesWritten = file.length();
	          }
	          fs = new FileOutputStream(file, true);
	          
	          if (!appendLine(fs, SessionTracker.decodeXorString(""))) {
	            return;
	          }
	        }
	        if (!appendLine(fs, line)) {
	          return;
	        }
	      }
	    }
	    finally
	    {
	      // This runs on every exit, including the early returns at the cap, so the stream, the
	      // reader and the process are all released.
	      if (fs != null) {
	        fs.close();
	      }
	      reader.close();
	      process.destroy();
	    }
	  }
	  
	  // Returns false once the log file would reach its size limit
	  private static boolean appendLine(FileOutputStream fs, String line)
	    throws Exception
	  {
	    // Bytes are counted before anything is written. For example, with 1,048,500 bytes already
	    // counted, an 80-byte line brings the total to 1,048,580, which is at least 1,048,576, so
	    // that line is dropped. The counter still includes it afterwards.
	    line = String.format(TwoFingerGestureDetector.xorDecode(""), new Object[] { line });
	    byte[] buffer = Hex.toBytes(line);
	    bytesWritten += buffer.length;
	    if (bytesWritten >= 1048576L) {
	      return false;
	    }
	    fs.write(buffer);
	    return true;
	  }
	  
	  public static boolean isLoggable(int level)
	  {
	    boolean result = true;
	    try
	    {
	      // Levels run from DEBUG 0 to ERROR 3, so a threshold of 2 rejects debug and info and
	      // keeps warn and error.
	      if (level < Appsee.logLevel)
	      {
	        result = false;
	      }
	      else if (level == LEVEL_DEBUG)
	      {
	        // When throttling is configured only every fifth debug message passes
	        result = (!ConfigManager.getInstance().getCaptureModes().contains(CaptureMode.THROTTLE_DEBUG_LOG)) || (WindowTracker.getInstance().getCount() % 5 == 0);
	      }
	    }
	    catch (Exception e)
	    {
	      // If reading the config throws, result keeps its initial true, so the message is still
	      // logged.
	      Log.e("appsee", String.format(TwoFingerGestureDetector.xorDecode(""), new Object[] { Log.getStackTraceString(e) }));
	    }
	    return result;
	  }
	  
	  static void captureLogcatIfEnabled()
	  {
	    if (ConfigManager.getInstance().getCaptureModes().contains(CaptureMode.CAPTURE_LOGCAT)) {
	      try
	      {
	        captureLogcat();
	      }
	      catch (Exception ex)
	      {
	        ErrorLogger.logException(ex, SessionTracker.decodeXorString(""));
	      }
	    }
	  }
	  
	  static void logError(int level, String message)
	  {
	    // Forces error priority for any level that isLoggable accepts.
	    logInternal(message, null, level, true);
	  }
	  
	  public static void setFileLogging(boolean enabled)
	  {
	    fileLogEnabled = enabled;
	  }
	  
	  public static void logFormatted(int logLevel, String text, Object... arguments)
	  {
	    // Checking the level before String.format skips the formatting cost for filtered messages;
	    // logInternal checks the level once more.
	    if (isLoggable(logLevel))
	    {
	      text = String.format(text, arguments);
	      logInternal(text, null, logLevel, false);
	    }
	  }
	  
	  public static void logMessage(int level, String message)
	  {
	    logInternal(message, null, level, false);
	  }
	  
	  static void logInfo(String message)
	  {
	    // Bypasses level filtering, the thread-id prefix and file logging.
	    Log.i("appsee", message);
	  }
	  
	  public static int getLogLevel()
	  {
	    return Appsee.logLevel;
	  }
	  
	  public static void setLogLevel(int level)
	  {
	    // Writes the shared threshold that isLoggable compares against; lower values let more
	    // messages through.
	    Appsee.logLevel = level;
	  }
}
