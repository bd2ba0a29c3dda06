/*
 * Moves the overlay's bottom edge on each frame of an Int-valued ValueAnimator, keeping the other
 * sides, moving the description to match and redrawing; other animated types fail the cast.
 */
package io.gallero.sdk.ui.camera

import android.animation.ValueAnimator

internal class FinderBottomPaddingListener(private val overlay: FinderOverlayView) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        overlay.setPadding(
                overlay.paddingLeft,
                overlay.paddingTop,
                overlay.paddingRight,
                valueAnimator.animatedValue as Int
        )

        overlay.adjustDescriptionPosition(valueAnimator.animatedValue as Int)

        overlay.invalidate()
    }
}
