/*
 * Sets the overlay's left padding to the animated Int on each frame, leaving the other three sides
 * as they are.
 */
package io.gallero.sdk.ui.camera

import android.animation.ValueAnimator

internal class FinderLeftPaddingListener(private val overlay: FinderOverlayView) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        overlay.setPadding(
                valueAnimator.animatedValue as Int,
                overlay.paddingTop,
                overlay.paddingRight,
                overlay.paddingBottom
        )
    }
}
