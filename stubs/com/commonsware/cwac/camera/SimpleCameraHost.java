/*
 * Stand-in for the CWAC camera library's SimpleCameraHost (the library is not served): a host with
 * plain defaults (largest sizes, no shutter callback, full-bleed preview, a focus sound on a
 * successful autofocus) that keeps the taken image nowhere. Only the members that the SDK calls.
 */
package com.commonsware.cwac.camera;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaActionSound;

import java.util.List;

public class SimpleCameraHost implements CameraHost {

    public SimpleCameraHost(Context context) {
    }

    @Override
    public Camera.Parameters adjustPreviewParameters(Camera.Parameters parameters) {
        return parameters;
    }

    @Override
    public Camera.Size getPictureSize(PictureTransaction xact, Camera.Parameters parameters) {
        return largest(parameters.getSupportedPictureSizes());
    }

    @Override
    public Camera.Size getPreviewSize(int displayWidth, int displayHeight, int deviceOrientation, Camera.Parameters parameters) {
        return largest(parameters.getSupportedPreviewSizes());
    }

    @Override
    public RecordingHint getRecordingHint() {
        return RecordingHint.STILL_ONLY;
    }

    @Override
    public Camera.ShutterCallback getShutterCallback() {
        return null;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (success) {
            new MediaActionSound().play(MediaActionSound.FOCUS_COMPLETE);
        }
    }

    @Override
    public void saveImage(PictureTransaction xact, byte[] image, int rotation) {
    }

    @Override
    public boolean useFullBleedPreview() {
        return true;
    }

    private static Camera.Size largest(List<Camera.Size> sizes) {
        Camera.Size result = null;
        for (Camera.Size size : sizes) {
            if (result == null || size.width * size.height > result.width * result.height) {
                result = size;
            }
        }
        return result;
    }
}
