/*
 * Camera shutter callback that does nothing when the shutter fires; it holds the camera host it
 * was given.
 */
package net.syvodor.snap.camera;

import android.hardware.Camera;

class SilentShutterCallback implements Camera.ShutterCallback {

    final CustomCameraHost cameraHost;

    SilentShutterCallback(CustomCameraHost cameraHost) {
        this.cameraHost = cameraHost;
    }

    @Override
    public void onShutter() {
        // NOP
    }
}
