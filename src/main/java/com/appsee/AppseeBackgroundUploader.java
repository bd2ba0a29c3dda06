package com.appsee;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// The Service that AppseeDispatcher starts (or binds) when a session ends: it uploads the finished
// sessions' files off the main thread.
public class AppseeBackgroundUploader extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return new UploaderBinder(this);
	}

	@Override
	public void onStart(Intent intent, final int startId) {
		final StopReason reason = intent == null ? StopReason.DEFAULT : StopReason.values()[intent.getIntExtra(AppseeDispatcher.REASON_KEY, StopReason.DEFAULT.ordinal())];
		AppseeDispatcher.submitSerial(FileUploader.xorDecode(""), new Task() {
			@Override
			public void execute() throws Exception {
				try {
					FileUploader.getInstance().upload(reason);
				} finally {
					stopSelf(startId);
				}
			}
		});
	}
}
