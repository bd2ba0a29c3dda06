/*
 * Posts a repeating task to the main thread's handler and tracks whether that task is pending.
 * Repeated schedule calls therefore post it only once, and cancel removes it only when it is
 * pending. The task is a RepeatingTask built from this scheduler, the given Task and the delay.
 */
package com.appsee;

import android.os.Handler;
import android.os.Looper;

class HandlerTaskScheduler {
    Handler handler = new Handler(Looper.getMainLooper());
    private Runnable task = null;
    boolean scheduled = false;
    final Object lock = new Object();

    public synchronized void schedule() {
        synchronized (this.lock) {
            if (!this.scheduled) {
                this.scheduled = true;
                this.handler.post(this.task);
            }
        }
    }

    public synchronized void cancel() {
        synchronized (this.lock) {
            if (this.scheduled) {
                this.scheduled = false;
                this.handler.removeCallbacks(this.task);
            }
        }
    }

    HandlerTaskScheduler(Task onTask, int delay) {
        this.task = new RepeatingTask(this, onTask, delay);
    }

    // Decodes an obfuscated string by XOR-ing characters with alternating keys, starting from the end.
    public static String decodeString(String str) {
        int len = str.length();
        char[] retval = new char[len];
        // Same backwards alternation as the other decoders, but with keys 53 and 32: the last
        // character uses 53 and the one before it uses 32.
        int key = 53;
        int i = len - 1;
        while (i >= 0) {
            retval[i] = (char) (str.charAt(i) ^ key);
            key = 32;
            i--;
            if (i < 0)
                break;
            retval[i] = (char) (str.charAt(i) ^ key);
            key = 53;
            i--;
        }
        return new String(retval);
    }
}
