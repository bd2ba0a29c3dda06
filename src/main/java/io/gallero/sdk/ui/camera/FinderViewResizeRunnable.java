/*
 * Runnable that asks the given FinderOverlayView to apply its initial finder size when run; it
 * holds only that view reference.
 */
package io.gallero.sdk.ui.camera;

final class FinderViewResizeRunnable implements Runnable {
    final FinderOverlayView finderOverlayView;

    FinderViewResizeRunnable(FinderOverlayView finderOverlayView) {
        this.finderOverlayView = finderOverlayView;
    }

    @Override
    public final void run() {
        finderOverlayView.setInitialFinderViewSize();
    }
}
