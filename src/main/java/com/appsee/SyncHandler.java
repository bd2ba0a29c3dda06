/*
 * Handler on the given looper. On message code 1 it prepares the owner's encoder and then notifies
 * one thread waiting on the owner's lock. A failure is stored in the owner's error field rather
 * than thrown, so the waiting thread can check it after waking. All other message codes are
 * ignored.
 */
package com.appsee;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class SyncHandler extends Handler {
    final CallbackThread owner;

    SyncHandler(CallbackThread callbackThread, Looper looper) {
        super(looper);
        this.owner = callbackThread;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                // The finally block runs after both return paths, so the notify happens whether
                // preparation succeeded or threw.
                try {
                    this.owner.encoder.prepareEncoder();
                    return;
                } catch (Exception e) {
                    this.owner.error = e;
                    return;
                } finally {
                    // Wake the thread waiting for the preparation to run
                    synchronized (this.owner.lock) {
                        this.owner.lock.notify();
                    }
                }
            default:
                return;
        }
    }
}
