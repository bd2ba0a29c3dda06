/*
 * Timer task that, each time it runs, sets the barcode frame handler's intervalEnabled flag back
 * to true.
 */
package net.syvodor.snap.camera;

import java.util.TimerTask;

class IntervalEnableTask extends TimerTask {

    final BarcodeDetectorFrameHandler handler;

    IntervalEnableTask(BarcodeDetectorFrameHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.intervalEnabled.set(true);
    }
}
