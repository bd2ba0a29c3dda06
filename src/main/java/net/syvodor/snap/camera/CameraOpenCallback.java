/*
 * Callback for the moment a camera has been opened; NULL is a ready do-nothing instance.
 */
package net.syvodor.snap.camera;

public interface CameraOpenCallback {

  void onCameraOpened();

  static final CameraOpenCallback NULL = new EmptyCameraOpenCallback();

}
