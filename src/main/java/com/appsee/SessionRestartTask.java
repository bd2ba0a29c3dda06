/*
 * Logs, stops the window tracker, then has the controller stop the session and start a new one
 * through requestRestart(true).
 */
package com.appsee;

class SessionRestartTask implements Task {
    final RecordingController owner;

    SessionRestartTask(RecordingController recordingController) {
        this.owner = recordingController;
    }

    @Override
    public void execute() {
        Logger.logMessage(Logger.LEVEL_INFO, ScreenRecorder.xorDecode(""));
        WindowTracker.getInstance().stop();
        this.owner.requestRestart(true);
    }
}
