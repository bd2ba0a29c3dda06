/*
 * A CameraOpenCallback whose onCameraOpened does nothing when the camera opens.
 */
package net.syvodor.snap.camera;

final class EmptyCameraOpenCallback implements CameraOpenCallback {

    @Override
    public void onCameraOpened() {
    }

}
