/*
 * Guards main-thread-only code: ensureMainThread compares the calling thread's Looper with the
 * main Looper and throws IllegalStateException otherwise.
 */
package net.syvodor.snap.util.thread;

import android.os.Looper;

public final class ExecutionUtils {

    private ExecutionUtils() {
    }

    /**
     * Throws unless called on the main thread.
     */
    public static void ensureMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("This method must be called on the main thread.");
        }
    }
}
