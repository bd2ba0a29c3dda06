/*
 * A do-nothing CameraView.AutofocusCallback whose completion hook has an empty body.
 */
package net.syvodor.snap.camera;

final class EmptyAutofocusCallback implements CameraView.AutofocusCallback {

    @Override
    public void onAutoFocusCompleted() {
    }

}
