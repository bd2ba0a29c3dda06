package net.syvodor.snap.util.log;

import android.util.Log;

/**
 * The SDK's log, written to the Android log under the tag "GalleroSDK". Method traces are written
 * only while that tag is loggable at VERBOSE.
 */
public class Logger {

    static final String TAG = "GalleroSDK";

    /**
     * Logs the calling class and method.
     */
    public void logMethod() {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            final StackTraceElement caller = new Throwable().getStackTrace()[1];
            Log.v(TAG, caller.getClassName() + "." + caller.getMethodName());
        }
    }

    public void logException(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }

    public void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
