/*
 * Sends library error reports to the log and, unless the configured record mode is NONE, to
 * ErrorReporter. Exceptions and formatted exceptions all pass through logExceptionDetail, which
 * adds the stack trace when a throwable is given. logAndThrow logs first and then raises a checked
 * exception with the same description.
 */
package com.appsee;

import android.util.Log;

class ErrorLogger {
    ErrorLogger() {
    }

    /**
     * Logs with no throwable, so no stack trace is added, then always throws. Callers must declare
     * or catch Exception.
     */
    static void logAndThrow(String description) throws Exception {
        logException(null, description);
        throw new Exception(String.format(HandlerTaskScheduler.decodeString(""), description));
    }

    static void logWarning(String description) {
        Logger.logMessage(Logger.LEVEL_WARN, description);

        if (ConfigManager.getInstance().getRecordMode() != ReportMode.NONE) {
            ErrorReporter.report(String.format(HandlerTaskScheduler.decodeString(""), description));
        }
    }

    public static void logFormattedException(Throwable ex, String format, Object... args) {
        logExceptionDetail(ex, String.format(format, args), true);
    }

    static void logExceptionDetail(Throwable ex, String message, boolean report) {
        // A null message is replaced by the throwable's own message, or by an empty string when
        // that is null too.
        if (message == null) {
            message = ex.getMessage() == null ? "" : ex.getMessage();
        }

        if (ex != null) {
            message = String.format(HandlerTaskScheduler.decodeString(""), message, Log.getStackTraceString(ex));
        }

        Logger.logError(Logger.LEVEL_WARN, message);

        if (report && ConfigManager.getInstance().getRecordMode() != ReportMode.NONE) {
            ErrorReporter.report(String.format(HandlerTaskScheduler.decodeString(""), message));
        }
    }

    public static void logException(Throwable ex, String message) {
        logExceptionDetail(ex, message, true);
    }

    // XOR-decodes the string from the end, alternating the keys 0x4e and 0x1e.
    public static String decodeString(String s) {
        // Works in pairs from the last char backward. For length 3, index 2 uses 0x4e, index 1
        // uses 0x1e and index 0 uses 0x4e. The break ends the loop after index 0 on odd lengths.
        int length = s.length();
        char[] chars = new char[length];
        int index = length - 1;
        while (index >= 0) {
            chars[index] = (char) (s.charAt(index) ^ 0x4e);
            int next = index - 1;
            if (next < 0) {
                break;
            }
            index = next - 1;
            chars[next] = (char) (s.charAt(next) ^ 0x1e);
        }
        return new String(chars);
    }

}
