package com.appsee;

class ShutdownTask implements Task {
    final ScreenCapture owner;

    ShutdownTask(ScreenCapture screenCapture) {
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
