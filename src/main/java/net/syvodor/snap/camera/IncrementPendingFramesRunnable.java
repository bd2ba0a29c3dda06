/*
 * Counts one more frame in flight by atomically incrementing the dispatcher's pendingFrames;
 * RecycleBufferRunnable decrements the same counter when a buffer is released.
 */
package net.syvodor.snap.camera;

class IncrementPendingFramesRunnable implements Runnable {

    final CameraView.FrameDispatcher frameDispatcher;

    IncrementPendingFramesRunnable(CameraView.FrameDispatcher frameDispatcher) {
        this.frameDispatcher = frameDispatcher;
    }

    @Override
    public void run() {
        frameDispatcher.cameraView.logger.logMethod();
        frameDispatcher.pendingFrames.incrementAndGet();
    }

}
