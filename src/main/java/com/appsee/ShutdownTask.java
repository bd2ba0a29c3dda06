package com.appsee;

class ShutdownTask implements Task {
    final ScreenRecorder2 owner;

    ShutdownTask(ScreenRecorder2 screenRecorder) {
        this.owner = screenRecorder;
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
