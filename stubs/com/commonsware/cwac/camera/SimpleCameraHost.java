/*
 * Stand-in for the CWAC camera library's SimpleCameraHost (the library is not served): the
 * defaults that the SDK's host hands on to (parameters unchanged, a focus sound on a successful
 * autofocus). Only the members that the SDK calls.
 */
package com.commonsware.cwac.camera;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaActionSound;

public abstract class SimpleCameraHost implements CameraHost {

    public SimpleCameraHost(Context context) {
    }

    @Override
    public Camera.Parameters adjustPreviewParameters(Camera.Parameters parameters) {
        return parameters;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (success) {
            new MediaActionSound().play(MediaActionSound.FOCUS_COMPLETE);
        }
    }
}
