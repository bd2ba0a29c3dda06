package net.syvodor.snap.camera;

/**
 * When run, calls onDetectionOK on the result handler's autoSnappingController, on whatever
 * thread runs it.
 */
class DetectionOkRunnable implements Runnable {

    final AutoSnappingController.ContourResultHandler resultHandler;

    DetectionOkRunnable(AutoSnappingController.ContourResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    @Override
    public void run() {
        resultHandler.autoSnappingController.onDetectionOK();
    }
}
