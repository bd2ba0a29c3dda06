/*
 * Marks a frame finished by decrementing pendingFrames. It then hands the buffer back to the
 * camera for reuse, unless the handler kept the frame or the dispatcher has moved to a different
 * buffer.
 */
package net.syvodor.snap.camera;

import java.util.concurrent.atomic.AtomicBoolean;

class RecycleBufferRunnable implements Runnable {

    final CameraView.FrameDispatcher frameDispatcher;
    final AtomicBoolean frameHandled;
    final byte[] buffer;

    RecycleBufferRunnable(CameraView.FrameDispatcher frameDispatcher, AtomicBoolean frameHandled, byte[] buffer) {
        this.frameDispatcher = frameDispatcher;
        this.frameHandled = frameHandled;
        this.buffer = buffer;
    }

    @Override
    public void run() {
        frameDispatcher.cameraView.logger.logMethod();
        frameDispatcher.pendingFrames.decrementAndGet();
        // The == compares identity, so a buffer no longer held in currentBuffer is never re-added,
        // even if its contents are equal.
        if (!frameHandled.get() && frameDispatcher.currentBuffer.get() == buffer) {
            frameDispatcher.cameraView.addPreviewCallbackBuffer(buffer);
        }
    }

}
