/*
 * When run, it cancels the current upload, marks the owner for restart, starts window tracking,
 * clears the session clock and starts the uploader with a user stop reason.
 */
package com.appsee;

class StopRecordingTask implements Task {
	final RecordingController owner;

	@Override
	public void execute() throws Exception {
		Logger.logMessage(Logger.LEVEL_INFO, TwoFingerGestureDetector.xorDecode("") );
		FileUploader.getInstance().cancel();
		owner.pendingRestart = true;
		WindowTracker.getInstance().start();
		SessionClock.getInstance().clearAll();
		AppseeDispatcher.startUploaderDefault( StopReason.USER );
	}

	StopRecordingTask( RecordingController owner ) {
		this.owner = owner;
	}
}
