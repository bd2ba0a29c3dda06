/*
 * Binding callback used on API 26 and above, where the uploader is bound rather than started. Once
 * connected, it casts the binder to UploaderBinder and calls the uploader's onStart with the
 * original intent and the hash of the component name. A disconnect only logs a warning naming the
 * class.
 */
package com.appsee;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

final class UploaderServiceConnection implements ServiceConnection {
    final Intent intent;

    @Override
    public void onServiceDisconnected(ComponentName className) {
        ErrorLogger.logWarning(String.format(SessionTracker.decodeXorString(""), className.getClassName()));
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        UploaderBinder binder = (UploaderBinder) service;
        binder.getUploader().onStart(this.intent, className.hashCode());
    }

    UploaderServiceConnection(Intent intent) {
        this.intent = intent;
    }
}
