package net.syvodor.snap.camera;

class PendingShootRunnable implements Runnable {

    final GalleroCameraView.AutofocusListener shootContext;

    PendingShootRunnable(GalleroCameraView.AutofocusListener shootContext) {
        this.shootContext = shootContext;
    }

    @Override
    public void run() {
        // The picture is taken only if the state is still PENDING_SHOOT when this runs. Otherwise
        // the state returns to IDLE and listeners are told the shot was cancelled.
        if (shootContext.galleroCameraView.state == GalleroCameraView.CameraState.PENDING_SHOOT) {
            shootContext.galleroCameraView.performSnapping();
        } else {
            shootContext.galleroCameraView.state = GalleroCameraView.CameraState.IDLE;
            shootContext.galleroCameraView.notifyTakePictureCancelled();
        }
    }

}
