/*
 * Sets the overlay's top padding to the animated Int on each frame, leaving the other three sides
 * as they are.
 */
package io.gallero.sdk.ui.camera

import android.animation.ValueAnimator

internal class FinderTopPaddingListener(private val overlay: FinderOverlayView) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        overlay.setPadding(
                overlay.paddingLeft,
                valueAnimator.animatedValue as Int,
                overlay.paddingRight,
                overlay.paddingBottom
        )
    }
}
