/*
 * Binder that gives clients the AppseeBackgroundUploader it was created with, through getUploader.
 */
package com.appsee;

import android.os.Binder;

class UploaderBinder extends Binder {
    final AppseeBackgroundUploader uploader;
    AppseeBackgroundUploader getUploader() {
        return this.uploader;
    }
    UploaderBinder(AppseeBackgroundUploader uploader2) {
        this.uploader = uploader2;
    }
}
