/*
 * Declares two no-argument hooks for a picture being requested or cancelled.
 */
package net.syvodor.snap.camera;

public interface CameraTakePictureCallback {

    void onTakePictureRequested();

    void onTakePictureCancelled();
}
