package com.appsee;

class StepRunnable implements Runnable {
    final RecordingController owner;

    StepRunnable(RecordingController recordingController) {
        this.owner = recordingController;
    }

    @Override
    public void run() {
        this.owner.stopRecording();
    }
}
