/*
 * Declares two no-argument hooks, onResume and onPause, returning nothing.
 */
package net.syvodor.snap.camera;

public interface CameraStateCallback {

    void onResume();

    void onPause();
}
