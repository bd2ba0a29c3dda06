/*
 * Task that runs the owner's captureViews between a start and a stop of its captureTimer. The
 * finally block stops the timer even when the capture throws.
 */
package com.appsee;

class FrameCaptureTask implements Task {
    final ScreenCapture owner;

    FrameCaptureTask(ScreenCapture screenCapture) {
        this.owner = screenCapture;
    }

    @Override
    public void execute() throws Exception {
        try {
            this.owner.captureTimer.start();
            this.owner.captureViews();
        } finally {
            this.owner.captureTimer.stop();
        }
    }
}
