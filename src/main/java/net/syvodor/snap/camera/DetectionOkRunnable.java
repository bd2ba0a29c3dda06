package net.syvodor.snap.camera;

/**
 * When run, calls onDetectionOK on the controller's autoSnappingController, on whatever thread
 * runs it.
 */
class DetectionOkRunnable implements Runnable {

    final AutoSnappingController.ContourResultHandler controller;

    DetectionOkRunnable(AutoSnappingController.ContourResultHandler controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.autoSnappingController.onDetectionOK();
    }
}
