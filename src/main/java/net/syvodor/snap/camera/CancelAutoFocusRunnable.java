/*
 * Lets a CameraView's autofocus cancellation be queued as a Runnable; each run calls
 * cancelAutoFocus on it.
 */
package net.syvodor.snap.camera;

class CancelAutoFocusRunnable implements Runnable {

    final CameraView cameraView;

    CancelAutoFocusRunnable(CameraView cameraView) {
        this.cameraView = cameraView;
    }

    @Override
    public void run() {
        cameraView.cancelAutoFocus();
    }

}
