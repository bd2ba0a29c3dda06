package net.syvodor.snap.camera;

class IncrementPendingFramesRunnable implements Runnable {

    final CameraView.FrameDispatcher frameContext;

    IncrementPendingFramesRunnable(CameraView.FrameDispatcher frameContext) {
        this.frameContext = frameContext;
    }

    @Override
    public void run() {
        frameContext.cameraView.logger.logMethod();
        // Counts a queued frame; RecycleBufferRunnable decrements the same counter.
        frameContext.pendingFrames.incrementAndGet();
    }

}
