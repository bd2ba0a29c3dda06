package net.syvodor.snap.camera;

import android.graphics.Color;

/**
 * Hides CameraView's overlay by setting its paint alpha to 0 and invalidating, except when the
 * paint is exactly opaque white.
 */
class HideOverlayRunnable implements Runnable {

    final CameraView cameraView;

    HideOverlayRunnable(CameraView cameraView) {
        this.cameraView = cameraView;
    }

    @Override
    public void run() {
        if (cameraView.overlayPaint.getColor() != Color.WHITE) {
            cameraView.overlayPaint.setAlpha(0);
            cameraView.invalidate();
        }
    }

}
