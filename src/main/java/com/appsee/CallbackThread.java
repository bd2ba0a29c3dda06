package com.appsee;

import android.os.HandlerThread;

// The thread on which AsyncVideoEncoder prepares its encoder, so that the encoder's callbacks arrive
// there and not on the thread that draws the frames.
class CallbackThread extends HandlerThread {
    final AsyncVideoEncoder encoder;
    final Object lock = new Object();
    Exception error;
    private SyncHandler handler;

    CallbackThread(AsyncVideoEncoder encoder) {
        super(ScreenRecorder.xorDecode(""));
        this.encoder = encoder;
    }

    @Override
    public synchronized void start() {
        super.start();
        this.handler = new SyncHandler(this, getLooper());
    }

    // Runs the encoder's preparation on this thread and waits for it, rethrowing what it threw.
    void prepareEncoder() throws Exception {
        synchronized (this.lock) {
            this.error = null;
            this.handler.sendEmptyMessage(1);
            this.lock.wait();
        }
        if (this.error != null) {
            throw this.error;
        }
    }

    void shutdown() {
        quitSafely();
    }
}
