package io.gallero.sdk.ui.camera

import kotlin.jvm.internal.Ref

/**
 * Reads both offsets when it runs, not when created, so later writes to the refs still take
 * effect.
 */
internal class PaddingAnimationRunnable(
        private val overlay: FinderOverlayView,
        private val horizontalOffset: Ref.IntRef,
        private val verticalOffset: Ref.IntRef
) : Runnable {

    /**
     * Starts the overlay's padding animation with the current offset values
     */
    override fun run() {
        overlay.animatePaddingChanges(horizontalOffset.element, verticalOffset.element)
    }
}
