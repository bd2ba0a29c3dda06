/*
 * Does exactly what FinderViewResizeRunnable does: when run, it calls setInitialFinderViewSize()
 * on the view passed in.
 */
package io.gallero.sdk.ui.camera;

final class FinderViewSizeRunnable implements Runnable {
    final FinderOverlayView finderOverlayView;

    FinderViewSizeRunnable(FinderOverlayView finderOverlayView) {
        this.finderOverlayView = finderOverlayView;
    }

    @Override
    public final void run() {
        finderOverlayView.setInitialFinderViewSize();
    }
}
