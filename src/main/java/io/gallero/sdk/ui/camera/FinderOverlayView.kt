/*
 * Draws a tinted overlay with a rounded, stroked cutout whose edges are set by this layout's
 * padding. setInitialFinderViewSize first computes that padding from a fixed finder size, or from
 * the preview mode, the minimum padding and the first required page aspect ratio. After that,
 * handleResult passes each contour detection frame to handleDetectionResult, which picks the
 * required ratio closest to the detected polygon and animates the padding toward it. The overlay
 * is cached in a bitmap that onLayout and the colour and stroke setters clear, so dispatchDraw
 * redraws it with the current padding on the next draw.
 */
package io.gallero.sdk.ui.camera

import android.animation.AnimatorSet
import android.animation.LayoutTransition
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.os.Build
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import net.syvodor.snap.util.snap.PolygonHelper
import net.syvodor.snap.R
import net.syvodor.snap.camera.CameraPreviewMode
import net.syvodor.snap.camera.ContourDetectorFrameHandler
import net.syvodor.snap.lib.detector.DetectionResult
import net.syvodor.snap.lib.detector.PageAspectRatio

/**
 * Overlay which draws a finder window with a rounded cutout and stroke
 */
open class FinderOverlayView : FrameLayout, ContourDetectorFrameHandler.ResultHandler, IFinderView {

    /**
     * -1 marks a size not set from attributes; the fixed finder size counts only when both width
     * and height are above zero.
     */
    private var overlayColor = -1
    private var strokeColor = -1
    private var strokeWidth = -1.0f
    /**
     * Comes from fixed_width or setFixedFinderWidth; once both fixed sizes count, detection
     * results no longer move the finder.
     */
    private var fixedFinderWidth = -1
    private var fixedFinderHeight = -1
    /**
     * Smallest gap, in pixels, between the finder and the preview area on whichever axis limits
     * the finder.
     */
    private var minFinderPadding = 0
    private var cornerRadius = 0f

    /**
     * Preview frame size from setCameraParameters; zeros mean unknown, and FIT_IN sizing then
     * falls back to the view's own aspect.
     */
    private var initialPreviewWidth = 0
    private var initialPreviewHeight = 0
    private var initialPreviewMode = CameraPreviewMode.FILL_IN

    /**
     * Full-size cached overlay; null means it must be redrawn before the next blit.
     */
    private var bitmap: Bitmap? = null
    /**
     * Null until a list arrives; an empty list from detection never replaces it.
     */
    private var requiredPageAspectRatios: List<PageAspectRatio>? = null
    /**
     * Holds the last padding animation so a new one can end it, and so detection results are
     * ignored while it runs.
     */
    private var finderAnimation: AnimatorSet = AnimatorSet()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        if (context != null) {
            // The TypedArray must be recycled whatever happens, hence the try/finally around every
            // read.
            val array = context.theme.obtainStyledAttributes(attrs, R.styleable.FinderOverlayView, 0, 0)

            try {
                overlayColor = array.getColor(R.styleable.FinderOverlayView_overlay_color, ContextCompat.getColor(context, R.color.default_finder_overlay_color))
                strokeColor = array.getColor(R.styleable.FinderOverlayView_overlay_stroke_color, ContextCompat.getColor(context, R.color.default_finder_overlay_stroke_color))
                // -1 is used as a sentinel for an unset attribute; the stroke width, corner radius
                // and minimum padding then take the library's default dimensions instead.
                strokeWidth = array.getDimensionPixelSize(R.styleable.FinderOverlayView_stroke_width, -1).let { width ->
                    if (width!=-1) width.toFloat() else resources.getDimensionPixelSize(R.dimen.default_finder_stroke_width).toFloat()
                }
                cornerRadius = array.getDimensionPixelSize(R.styleable.FinderOverlayView_corner_radius, -1).let { radius ->
                    if (radius !=-1) radius.toFloat() else resources.getDimensionPixelSize(R.dimen.default_finder_corner_radius).toFloat()
                }
                minFinderPadding = array.getDimensionPixelSize(R.styleable.FinderOverlayView_min_padding, -1).let { padding ->
                    if (padding == -1) resources.getDimensionPixelSize(R.dimen.default_min_finder_padding) else padding
                }
                // An absent fixed size keeps the field's current value, which is -1 unless
                // changed.
                fixedFinderWidth = array.getDimensionPixelSize(R.styleable.FinderOverlayView_fixed_width, -1).let { width ->
                    if (width==-1) fixedFinderWidth else width
                }
                fixedFinderHeight = array.getDimensionPixelSize(R.styleable.FinderOverlayView_fixed_height, -1).let { height ->
                    if (height==-1) fixedFinderHeight else height
                }

            } finally {
                array.recycle()
            }

            val layoutTransition = LayoutTransition()
            // The CHANGING transition type only exists from API 16, so older devices get the
            // default LayoutTransition.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
            }
            setLayoutTransition(layoutTransition)
        }
    }

    // Moves the optional description view by setting its bottom margin from the finder's top padding.
    internal fun adjustDescriptionPosition(paddingTopBottom: Int) {
        (parent as ViewGroup?)?.findViewById<View>(R.id.finder_description)?.also { view ->
            val topMargin = (view.layoutParams as ViewGroup.MarginLayoutParams).topMargin
            // Example: padding 252, description height 60 and top margin 16 give a bottom margin
            // of 176; a padding smaller than height plus top margin makes it negative.
            val bottomMargin = paddingTopBottom - view.measuredHeight - topMargin
            view.layoutParams.let { it as ViewGroup.MarginLayoutParams }.apply {
                setMargins(leftMargin, topMargin, rightMargin, bottomMargin)
            }.also { params -> view.layoutParams = params }.also { view.invalidate() }
        }
    }

    /**
     * Does nothing if all four paddings already match, so repeated detections with the same target
     * do not restart the animation.
     */
    internal fun animatePaddingChanges(paddingLeftRight: Int, paddingTopBottom: Int) {
        if (paddingRight != paddingLeftRight ||
                paddingLeft != paddingLeftRight ||
                paddingTop != paddingTopBottom ||
                paddingBottom != paddingTopBottom) {
            // One animator per side, each running from that side's current padding to its target
            // and reporting through its own listener.
            val animatorRight = ValueAnimator.ofInt(paddingRight, paddingLeftRight).apply {
                addUpdateListener(FinderRightPaddingListener(this@FinderOverlayView))
            }
            val animatorLeft = ValueAnimator.ofInt(paddingLeft, paddingLeftRight).apply {
                addUpdateListener(FinderLeftPaddingListener(this@FinderOverlayView))
            }
            val animatorTop = ValueAnimator.ofInt(paddingTop, paddingTopBottom).apply {
                addUpdateListener(FinderTopPaddingListener(this@FinderOverlayView))
            }
            val animatorBottom = ValueAnimator.ofInt(paddingBottom, paddingTopBottom).apply {
                addUpdateListener(FinderBottomPaddingListener(this@FinderOverlayView))
            }
            // end() first lets the previous set reach its final values before it is discarded; a
            // fresh AnimatorSet is then built because the new animators cannot be added to the old
            // one.
            finderAnimation.end()
            finderAnimation.cancel()
            finderAnimation = AnimatorSet()
            finderAnimation.playTogether(animatorRight, animatorLeft, animatorTop, animatorBottom)
            // 200 ms; while the set runs, handleDetectionResult skips new frames.
            finderAnimation.duration = 200L
            finderAnimation.start()
        }
    }

    private fun createWindowFrame() {
        // A stroke is centred on its path, so insetting the rectangle by half the stroke width
        // puts the outer edge of the stroke on the padding boundary.
        val strokeAdjust = strokeWidth / 2
        val l = paddingLeft + strokeAdjust
        val r = paddingRight + strokeAdjust
        val t = paddingTop + strokeAdjust
        val b = paddingBottom + strokeAdjust
        // The bitmap matches the view's current size, which is why a layout change must discard
        // it.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val windowFrame = Canvas(bitmap!!)
        windowFrame.drawRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = overlayColor
        })
        // With SRC_OUT and a transparent source, pixels inside the rounded rectangle become
        // transparent, punching the window through the overlay colour.
        windowFrame.drawRoundRect(
                RectF(l.toFloat(), t.toFloat(), (width - r).toFloat(), (height - b).toFloat()), cornerRadius, cornerRadius,
                Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    color = Color.TRANSPARENT
                    xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
                })
        // The same rectangle is then stroked on top, so the border follows the cutout exactly.
        windowFrame.drawRoundRect(
                RectF(l.toFloat(), t.toFloat(), (width - r).toFloat(), (height - b).toFloat()), cornerRadius, cornerRadius,
                Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    color = strokeColor
                    style = Paint.Style.STROKE
                    strokeJoin = Paint.Join.ROUND
                    strokeCap = Paint.Cap.ROUND
                    strokeWidth = this@FinderOverlayView.strokeWidth
                })
    }

    /**
     * Needs measured sizes, so it only gives useful results after measurement.
     */
    fun setInitialFinderViewSize() {
        val horizontalPadding: Int
        val verticalPadding: Int
        if (fixedFinderWidth > 0 && fixedFinderHeight > 0) {
            // A fixed size is centred: a 1080-wide view with a fixed width of 800 gets 140 on each
            // side, and a fixed size larger than the view gives negative padding.
            horizontalPadding = (measuredWidth - fixedFinderWidth) / 2
            verticalPadding = (measuredHeight - fixedFinderHeight) / 2
        } else {
            var detectedFrameWidth = measuredWidth
            var detectedFrameHeight = measuredHeight
            // FIT_IN shrinks the usable area to the preview's letterboxed frame; for example, view
            // 1080x1920 (aspect 0.5625) and preview 1280x720 (aspect 1.778) give a frame of
            // 1080x607.
            if (initialPreviewMode == CameraPreviewMode.FIT_IN) {
                val initialAspect =
                        (if (initialPreviewWidth != 0 && initialPreviewHeight != 0) initialPreviewWidth.toDouble() / initialPreviewHeight
                        else measuredWidth.toDouble() / measuredHeight)
                val viewAspect = measuredWidth.toDouble() / measuredHeight
                detectedFrameWidth = if (viewAspect < initialAspect) measuredWidth
                else (measuredHeight * initialAspect).toInt()
                detectedFrameHeight = if (viewAspect < initialAspect) (measuredWidth / initialAspect).toInt()
                else measuredHeight
            }
            // Largest finder that keeps the minimum padding on both axes.
            val initialFinderWidth = detectedFrameWidth - 2 * minFinderPadding
            val initialFinderHeight = detectedFrameHeight - 2 * minFinderPadding
            val aspectRatio = if (requiredPageAspectRatios != null &&
                    !requiredPageAspectRatios!!.isEmpty()) {
                // Before any detection, only the first required ratio is used.
                requiredPageAspectRatios!![0].width / requiredPageAspectRatios!![0].height
            } else {
                initialFinderWidth.toDouble() / initialFinderHeight.toDouble()
            }
            // A target narrower than the available box is height-limited: it keeps the minimum
            // vertical padding and centres horizontally; otherwise it is width-limited. Example: a
            // 1000x1840 box (aspect 0.543) with a ratio of 0.707 takes the else branch, giving
            // horizontal padding 40 and vertical padding (1920 - 1414.2) / 2, truncated to 252.
            if (aspectRatio < initialFinderWidth.toDouble() / initialFinderHeight.toDouble()) {
                // The second term re-centres the letterboxed frame inside the full view; it is
                // zero in FILL_IN mode.
                horizontalPadding = ((detectedFrameWidth - aspectRatio * initialFinderHeight) / 2).toInt() +
                        (measuredWidth - detectedFrameWidth) / 2
                verticalPadding = minFinderPadding + (measuredHeight - detectedFrameHeight) / 2
            } else {
                horizontalPadding = minFinderPadding + (measuredWidth - detectedFrameWidth) / 2
                verticalPadding = ((detectedFrameHeight - initialFinderWidth / aspectRatio) / 2).toInt() +
                        (measuredHeight - detectedFrameHeight) / 2
            }
        }
        // The same value is used for left and right, and for top and bottom, so the finder always
        // stays centred.
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
        adjustDescriptionPosition(verticalPadding)
        invalidate()
    }

    /**
     * The overlay is drawn after the children so it covers them; the bitmap is rebuilt here after
     * layout or a new colour or stroke width cleared it.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (bitmap == null) {
            createWindowFrame()
        }
        // The bitmap cannot be null here because it was just rebuilt if missing.
        canvas.drawBitmap(bitmap!!, 0f, 0f, null)
    }

    /**
     * Resizes the finder window to the required aspect ratio nearest to the detected polygon
     * @param requiredAspectRatios  List of required aspect ratios
     * @param detectionResult       Result of the detection
     * @param frameWidth            Input frame width
     * @param frameHeight           Input frame height
     * @param frameOrientation      Input frame orientation
     * @param polygon               Detected polygon
     */
    protected fun handleDetectionResult(
            requiredAspectRatios: List<PageAspectRatio>,
            detectionResult: DetectionResult,
            frameWidth: Int,
            frameHeight: Int,
            frameOrientation: Int,
            polygon: List<PointF>) {
        // Detection only resizes the finder when no complete fixed size is set.
        if (fixedFinderWidth <= 0 || fixedFinderHeight <= 0) {
            if (!requiredAspectRatios.isEmpty()) {
                requiredPageAspectRatios = requiredAspectRatios
            }
            // Frames that arrive while a padding animation is running are dropped rather than
            // queued.
            if (requiredPageAspectRatios != null &&
                    !requiredPageAspectRatios!!.isEmpty() &&
                    !finderAnimation.isRunning) {
                // Only detection outcomes that still produce a usable polygon move the finder; any
                // other result or an empty polygon leaves it unchanged.
                if (polygon.size > 0 &&
                        (detectionResult === DetectionResult.OK ||
                                detectionResult === DetectionResult.OK_BUT_BAD_ANGLES ||
                                detectionResult === DetectionResult.OK_BUT_BAD_ASPECT_RATIO ||
                                detectionResult === DetectionResult.OK_BUT_TOO_SMALL ||
                                detectionResult === DetectionResult.OK_OFF_CENTER)) {
                    var detectedFrameWidth = measuredWidth
                    var detectedFrameHeight = measuredHeight
                    if (initialPreviewMode == CameraPreviewMode.FIT_IN) {
                        // At 90 or 270 degrees the camera frame is rotated relative to the screen,
                        // so width and height swap before the aspect is computed.
                        val previewWidth = if (frameOrientation % 180 == 0) frameWidth else frameHeight
                        val previewHeight = if (frameOrientation % 180 == 0) frameHeight else frameWidth
                        val initialAspect = previewWidth.toDouble() / previewHeight
                        val viewAspect = measuredWidth.toDouble() / measuredHeight
                        detectedFrameWidth = if (viewAspect < initialAspect) measuredWidth
                        else (measuredHeight * initialAspect).toInt()
                        detectedFrameHeight = if (viewAspect < initialAspect) (measuredWidth / initialAspect).toInt()
                        else measuredHeight
                    }

                    val initialFinderWidth = (detectedFrameWidth - 2 * minFinderPadding).toDouble()
                    val initialFinderHeight = (detectedFrameHeight - 2 * minFinderPadding).toDouble()
                    val approximatePolygonAspectRatio =
                            PolygonHelper.approximatePolygonAspectRatio(polygon, frameWidth, frameHeight, frameOrientation)

                    // Required aspect ratio closest to the detected polygon's one
                    val targetPageAspectRatio = requiredPageAspectRatios?.minBy {
                        Math.abs(approximatePolygonAspectRatio.toDouble() - it.width / it.height)
                    }
                    // The null branch is never taken here, since the list was already checked to
                    // be non-empty.
                    val aspectRatio = if (targetPageAspectRatio != null)
                        targetPageAspectRatio.width / targetPageAspectRatio.height
                    else
                        initialFinderWidth / initialFinderHeight

                    val horizontalPadding: Int
                    val verticalPadding: Int

                    if (aspectRatio < initialFinderWidth / initialFinderHeight) {
                        horizontalPadding =
                                ((detectedFrameWidth - aspectRatio * initialFinderHeight) / 2).toInt() +
                                        (measuredWidth - detectedFrameWidth) / 2
                        verticalPadding = minFinderPadding + (measuredHeight - detectedFrameHeight) / 2
                    } else {
                        horizontalPadding = minFinderPadding + (measuredWidth - detectedFrameWidth) / 2
                        verticalPadding =
                                ((detectedFrameHeight - initialFinderWidth / aspectRatio) / 2).toInt() +
                                        (measuredHeight - detectedFrameHeight) / 2
                    }
                    // The new padding is posted to the view's message queue, so the animation
                    // starts on the UI thread after the current callback returns.
                    post { animatePaddingChanges(horizontalPadding, verticalPadding) }
                }
            }
        }
    }

    override fun handleResult(detectedFrame: ContourDetectorFrameHandler.DetectedFrame?): Boolean {
        detectedFrame?.let {
            handleDetectionResult(it.requiredPageAspectRatios ?: emptyList(), it.detectionResult, it.frameWidth, it.frameHeight, it.frameOrientation, it.polygon)
        }
        // Returns false for every frame, including a null one.
        return false
    }

    override fun isInEditMode(): Boolean {
        return true
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The overlay is rebuilt lazily at the next dispatchDraw rather than during layout.
        bitmap = null
    }

    /**
     * Sets camera parameters
     * @param previewWidth Camera preview frame width
     * @param previewHeight Camera preview frame height
     */
    override fun setCameraParameters(previewWidth: Int, previewHeight: Int, cameraPreviewMode: CameraPreviewMode) {
        // The stored size is used only by setInitialFinderViewSize in FIT_IN mode; detection
        // results use each frame's own size instead.
        initialPreviewWidth = previewWidth
        initialPreviewHeight = previewHeight
        initialPreviewMode = cameraPreviewMode
        // Posting defers the runnable to the UI thread's queue rather than running it inside this
        // call.
        post(FinderViewSizeRunnable(this@FinderOverlayView))
    }

    fun setFixedFinderHeight(fixedFinderHeight: Int) {
        // Takes effect only once both fixed sizes are above zero; setting one alone keeps
        // aspect-ratio sizing.
        this.fixedFinderHeight = fixedFinderHeight
        post(FinderViewSizeRunnable(this@FinderOverlayView))
    }

    fun setFixedFinderWidth(fixedFinderWidth: Int) {
        this.fixedFinderWidth = fixedFinderWidth
        post(FinderViewSizeRunnable(this@FinderOverlayView))
    }

    fun setOverlayColor(overlayColor: Int) {
        this.overlayColor = overlayColor
        // Clearing the bitmap together with invalidate makes the next draw rebuild the overlay
        // with the new colour; invalidate alone would reuse the old bitmap.
        bitmap = null
        invalidate()
    }

    fun setRequiredAspectRatios(requiredAspectRatios: List<PageAspectRatio>) {
        // Unlike detection, this replaces the list even when it is empty, and it posts a different
        // runnable from the size setters.
        this.requiredPageAspectRatios = requiredAspectRatios
        post(FinderViewResizeRunnable(this@FinderOverlayView))
    }

    fun setStrokeColor(strokeColor: Int) {
        this.strokeColor = strokeColor
        bitmap = null
        invalidate()
    }

    fun setStrokeWidth(strokeWidth: Int) {
        // The width is in pixels and also moves the cutout inward by half its value.
        this.strokeWidth = strokeWidth.toFloat()
        bitmap = null
        invalidate()
    }
}
