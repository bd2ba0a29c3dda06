/*
 * Offers process-wide helpers for view animations: it saves and restores a view's transform and
 * alpha through its tag, computes the uniform scale that fits an image's rotated bounds inside a
 * view's padded content area, and provides animator listeners that fire a finish callback once per
 * run. restoreViewState only acts after saveViewState has stored its array in the tag.
 * fitBitmapScale and fitDrawableScale build the image bounds and delegate to computeFitScale, or
 * return fallbackScale when no image is given.
 */
package io.gallero.sdk.animation

import android.animation.Animator
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.ActionMode
import android.view.View
import android.view.ViewTreeObserver

object ViewAnimationHelper {

    var baseScale = 1F
        private set
    val baseOffset = 0F
    var fallbackScale = 1F
        private set
    val fallbackOffset = 0F

    private val INDEX_TRANSLATION_X = 0
    private var INDEX_TRANSLATION_Y = 1
    private var INDEX_SCALE_X = 2
    private var INDEX_SCALE_Y = 3
    private var INDEX_ROTATION = 4
    private var INDEX_ALPHA = 5
    /**
     * The default callback returns false from every method, so an action mode started with it is
     * not created.
     */
    var actionModeCallback: ActionMode.Callback = EmptyActionModeCallback()

    /**
     * Reads the six-float array written by saveViewState; a null tag leaves the view untouched,
     * while any other tag type throws IllegalStateException.
     */
    fun restoreViewState(view: View) {
        val viewState: Any? = view.tag
        if (viewState != null) {
            if (viewState !is FloatArray) {
                throw IllegalStateException()
            }
            view.translationX = viewState[INDEX_TRANSLATION_X]
            view.translationY = viewState[INDEX_TRANSLATION_Y]
            view.scaleX = viewState[INDEX_SCALE_X]
            view.scaleY = viewState[INDEX_SCALE_Y]
            view.rotation = viewState[INDEX_ROTATION]
            view.alpha = viewState[INDEX_ALPHA]
        }
    }

    fun saveViewState(view: View) {
        val arr = FloatArray(6)
        arr[INDEX_TRANSLATION_X] = view.translationX
        arr[INDEX_TRANSLATION_Y] = view.translationY
        arr[INDEX_SCALE_X] = view.scaleX
        arr[INDEX_SCALE_Y] = view.scaleY
        arr[INDEX_ROTATION] = view.rotation
        arr[INDEX_ALPHA] = view.alpha
        // Replaces whatever tag the view held, so the tag cannot serve another purpose between
        // save and restore.
        view.tag = arr
    }

    fun runOnPreDraw(view: View, runnable: Runnable) {
        val observer: ViewTreeObserver = view.viewTreeObserver
        val listener = RunOnPreDrawListener(runnable, view)
        observer.addOnPreDrawListener(listener)
    }

    fun getVisibleRect(view: View): Rect {
        val rect = Rect()
        view.getGlobalVisibleRect(rect)
        return rect
    }

    fun fitBitmapScale(bitmap: Bitmap?, view: View, rotation: Float): Float {
        if (bitmap == null) {
            return fallbackScale
        }
        val imageBounds = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
        return computeFitScale(view, rotation, imageBounds)
    }

    fun fitDrawableScale(drawable: Drawable?, view: View, rotation: Float): Float {
        if (drawable == null) {
            return fallbackScale
        }
        val imageBounds = RectF(0f, 0f, drawable.intrinsicWidth.toFloat(), drawable.intrinsicHeight.toFloat())
        return computeFitScale(view, rotation, imageBounds)
    }

    @JvmStatic
    fun computeFitScale(view: View, rotation: Float, imageBounds: RectF): Float {
        val viewBounds =
                RectF(0f, 0f, (view.width - view.paddingLeft - view.paddingRight).toFloat(), (view.height - view.paddingBottom - view.paddingTop).toFloat())

        // Rotates the image bounds about their centre and takes their axis-aligned box, then maps
        // that box onto the content size with FILL, which scales each axis on its own; the smaller
        // scale fits the whole box. Example: 200x100 rotated 90 degrees becomes 100x200, and a
        // 400x300 content area gives 4 and 1.5, so the result is 1.5.
        val matrix = Matrix()
        matrix.setRotate(rotation, imageBounds.centerX(), imageBounds.centerY())
        // mapRect writes back into imageBounds, so the caller's RectF holds the rotated bounds
        // afterwards.
        matrix.mapRect(imageBounds)
        matrix.reset()
        matrix.setRectToRect(imageBounds, viewBounds, Matrix.ScaleToFit.FILL)

        val values = FloatArray(9)
        matrix.getValues(values)
        return Math.min(values[Matrix.MSCALE_X], values[Matrix.MSCALE_Y])
    }


    /**
     * Calls onAnimationFinished at most once between one start and the next, even if
     * onAnimationEnd arrives again.
     */
    open class OnceAnimatorListener : Animator.AnimatorListener {
        private var ended: Boolean = false

        open fun onAnimationFinished(animator: Animator) {}

        override fun onAnimationStart(animator: Animator) {
            ended = false
        }

        override fun onAnimationEnd(animator: Animator) {
            if (!ended) {
                onAnimationFinished(animator)
                ended = true
            }
        }

        override fun onAnimationCancel(animator: Animator) {

        }

        override fun onAnimationRepeat(animator: Animator) {

        }
    }

    /**
     * Draws the view on a hardware layer while it animates, then restores the layer type read at
     * construction.
     */
    class LayerTypeAnimatorListener(private val view: View) : OnceAnimatorListener() {
        private val originalLayerType: Int

        init {
            originalLayerType = view.layerType
        }

        override fun onAnimationStart(animator: Animator) {
            super.onAnimationStart(animator)
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }

        override fun onAnimationFinished(animator: Animator) {
            view.setLayerType(originalLayerType, null)
        }
    }
}
