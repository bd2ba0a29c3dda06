/*
 * Sets the overlay's right padding to the animated Int on each frame, leaving the other three
 * sides as they are.
 */
package io.gallero.sdk.ui.camera

import android.animation.ValueAnimator

internal class FinderRightPaddingListener(private val overlay: FinderOverlayView) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        overlay.setPadding(
                overlay.paddingLeft,
                overlay.paddingTop,
                valueAnimator.animatedValue as Int,
                overlay.paddingBottom
        )
    }
}
