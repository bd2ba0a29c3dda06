/*
 * Starts a ScreenRecorder for its owning ScreenCapture on a worker thread, then runs the owner's
 * capture loop and clears owner.thread when done.
 */
package com.appsee;

import java.util.concurrent.CountDownLatch;

class CaptureTask implements Runnable {
    final ScreenCapture owner;
    final CountDownLatch latch;

    @Override
    public void run() {
        try {
            this.owner.videoWriter = new ScreenRecorder();
            this.owner.videoWriter.start(this.owner.screenSize.getWidth(), this.owner.screenSize.getHeight(), this.owner.bitRate, this.owner.framesPerSecond, this.owner.outputPath, ConfigManager.getInstance().getCaptureModes().contains(CaptureMode.ENCODER_OPTION));
        } catch (Exception e) {
            this.owner.deleteOutput();
            this.owner.error = e;
            this.owner.thread = null;
            return;
        } finally {
            // Counted down in finally, so anything awaiting the latch is released both after a
            // successful start and after a failure has set owner.error.
            this.latch.countDown();
        }
        this.owner.runLoop();
        this.owner.thread = null;
    }

    CaptureTask(ScreenCapture screenCapture, CountDownLatch countDownLatch) {
        this.owner = screenCapture;
        this.latch = countDownLatch;
    }
}
