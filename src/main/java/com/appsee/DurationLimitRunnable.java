/*
 * Runnable whose only action, when run, is to call stopRecording on the RecordingController it was
 * built with.
 */
package com.appsee;

class DurationLimitRunnable implements Runnable {
    final RecordingController owner;

    DurationLimitRunnable(RecordingController recordingController) {
        this.owner = recordingController;
    }

    @Override
    public void run() {
        this.owner.stopRecording();
    }
}
