/*
 * Builds a two-mode shutter control: it inflates its layout, applies optional image and colour
 * attributes from XML, and switches between a manual button and an auto button. The auto button
 * has inner and outer images that rotate in opposite directions. Their rotation animators are
 * built on attach and start there only if the auto button is visible. showAutoButton and
 * showManualButton start or cancel them, and detaching cancels any that are running.
 */
package io.gallero.sdk.ui.camera

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.support.annotation.ColorInt
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import net.syvodor.snap.R

class ShutterButton @JvmOverloads constructor(context: Context, attrs: AttributeSet) :
        FrameLayout(context, attrs) {

    /**
     * The outer image turns once every 3600 ms and the inner every 2500 ms, so the two rings turn
     * at different speeds.
     */
    private val TAKE_PICTURE_OUTER_DURATION_MS = 3600
    private val TAKE_PICTURE_INNER_DURATION_MS = 2500

    private lateinit var innerAnimator: ObjectAnimator
    private lateinit var outerAnimator: ObjectAnimator

    init{
        LayoutInflater.from(context).inflate(R.layout.shutter_button, this, true)
        // Reads attributes from XML and the theme with no default style; the TypedArray is
        // recycled in finally even if a setter throws.
        val array = context.theme.obtainStyledAttributes(attrs, R.styleable.ShutterButton,0,0)
        try {
            // Read xml attributes
            array.getDrawable(R.styleable.ShutterButton_shutterButtonManualImage)?.let { setManualButtonDrawable(it) }
            // A colour of 0, which is fully transparent, counts as unset, so an explicitly
            // transparent colour is ignored and the layout's colour stays.
            val outerManualColor = array.getColor(R.styleable.ShutterButton_shutterButtonManualOuterColor,0)
            val innerManualColor = array.getColor(R.styleable.ShutterButton_shutterButtonManualInnerColor,0)
            val outerAutoColor = array.getColor(R.styleable.ShutterButton_shutterButtonAutoOuterColor,0)
            val innerAutoColor = array.getColor(R.styleable.ShutterButton_shutterButtonAutoInnerColor,0)
            if (outerManualColor != 0) setShutterButtonManualOuterColor(outerManualColor)
            if (innerManualColor != 0) setShutterButtonManualInnerColor(innerManualColor)
            if (outerAutoColor != 0) setShutterButtonAutoOuterColor(outerAutoColor)
            if (innerAutoColor != 0) setShutterButtonAutoInnerColor(innerAutoColor)

        } finally {
            array.recycle()
        }
    }

    private fun initTakePictureAnimations() {
        val autoInner = findViewById<AppCompatImageView>(R.id.take_picture_auto_inner)
        innerAnimator =
                ObjectAnimator.ofFloat(autoInner, "rotation", 0f, 360f).apply {
                    repeatCount = ValueAnimator.INFINITE
                    repeatMode = ValueAnimator.RESTART
                    duration = TAKE_PICTURE_INNER_DURATION_MS.toLong()
                    interpolator = LinearInterpolator()
                }

        val autoOuter = findViewById<AppCompatImageView>(R.id.take_picture_auto_outer)
        outerAnimator =
                ObjectAnimator.ofFloat(autoOuter, "rotation", 360f, 0f).apply {
                    repeatCount = ValueAnimator.INFINITE
                    repeatMode = ValueAnimator.RESTART
                    duration = TAKE_PICTURE_OUTER_DURATION_MS.toLong()
                    interpolator = LinearInterpolator()
                }
    }

    private fun startAnimation() {
        innerAnimator.start()
        outerAnimator.start()
    }
    private fun stopAnimation() {
        innerAnimator.cancel()
        outerAnimator.cancel()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The animators exist only after the first attach, so showAutoButton/showManualButton must
        // not be called before then. Each re-attach replaces them with new ones, which spin again
        // while the auto button shows.
        initTakePictureAnimations()
        if (findViewById<FrameLayout>(R.id.takePictureAutoBtn)!!.visibility == View.VISIBLE) startAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels only the animators that are running; the lateinit fields were set on attach, so
        // they exist here.
        if(innerAnimator.isRunning)
            innerAnimator.cancel()
        if(outerAnimator.isRunning)
            outerAnimator.cancel()
    }

    fun setManualButtonDrawable (drawable: Drawable) {
        findViewById<AppCompatImageView>(R.id.take_picture_manual)!!.setImageDrawable(drawable)
    }

    fun setShutterButtonAutoInnerColor(@ColorInt color:Int) {
        // The auto inner colour tints both rotating images, the outer one as well as the inner
        // one; the auto outer colour goes to the button background instead.
        findViewById<AppCompatImageView>(R.id.take_picture_auto_outer)!!.setColorFilter(color)
        findViewById<AppCompatImageView>(R.id.take_picture_auto_inner)!!.setColorFilter(color)
    }

    fun setShutterButtonAutoOuterColor(@ColorInt color:Int) {
        val takePictureAutoBtn = findViewById<FrameLayout>(R.id.takePictureAutoBtn)!!
        // The background must be a GradientDrawable or the cast throws. mutate() gives this view
        // its own drawable state, so the colour does not reach other views that share the
        // resource.
        val background = takePictureAutoBtn.background as GradientDrawable
        (background.mutate() as GradientDrawable).setColor(color)
    }

    fun setShutterButtonManualInnerColor(@ColorInt color:Int) {
        findViewById<AppCompatImageView>(R.id.take_picture_manual)!!.setColorFilter(color)
    }

    fun setShutterButtonManualOuterColor(@ColorInt color:Int) {
        val takePictureManualBtn = findViewById<FrameLayout>(R.id.takePictureManualBtn)!!
        // Same as for the auto button: the background must be a GradientDrawable, and it is
        // mutated before it is tinted.
        val background = takePictureManualBtn.background as GradientDrawable
        (background.mutate() as GradientDrawable).setColor(color)
    }

    /**
     * After either show call, exactly one of the two buttons is visible; this is the one that
     * makes the rotating images visible.
     */
    fun showAutoButton() {
        findViewById<FrameLayout>(R.id.takePictureManualBtn)!!.visibility = View.GONE
        findViewById<FrameLayout>(R.id.takePictureAutoBtn)!!.visibility = View.VISIBLE
        startAnimation()
    }

    fun showManualButton() {
        findViewById<FrameLayout>(R.id.takePictureManualBtn)!!.visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.takePictureAutoBtn)!!.visibility = View.GONE
        // Cancelling leaves each image at the angle it had reached rather than resetting it.
        stopAnimation()
    }

}
