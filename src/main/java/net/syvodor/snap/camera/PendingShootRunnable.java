/*
 * Finishes a shot that waited on autofocus. If the view is still PENDING_SHOOT it snaps the
 * picture; otherwise it resets the view to IDLE and reports the take as cancelled.
 */
package net.syvodor.snap.camera;

class PendingShootRunnable implements Runnable {

    final GalleroCameraView.AutofocusListener autofocusListener;

    PendingShootRunnable(GalleroCameraView.AutofocusListener autofocusListener) {
        this.autofocusListener = autofocusListener;
    }

    @Override
    public void run() {
        if (autofocusListener.galleroCameraView.state == GalleroCameraView.CameraState.PENDING_SHOOT) {
            autofocusListener.galleroCameraView.performSnapping();
        } else {
            // State is reset before notifying, so listeners already see IDLE.
            autofocusListener.galleroCameraView.state = GalleroCameraView.CameraState.IDLE;
            autofocusListener.galleroCameraView.notifyTakePictureCancelled();
        }
    }

}
