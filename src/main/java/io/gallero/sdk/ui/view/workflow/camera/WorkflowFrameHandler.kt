/*
 * Runs the current workflow step's scanner on each camera preview frame, packs the scanner output
 * and frame geometry into a DetectedFrameData, and passes it to the registered ResultHandlers.
 * attach creates a handler and registers it on the camera view's preview buffer. Both workflowStep
 * and the scanners factory are lateinit and are read on every enabled frame, so they must be set
 * before frames arrive. handleFrame locks the instance, while the handler set has its own lock so
 * handlers can be added or removed from other threads.
 */
package io.gallero.sdk.ui.view.workflow.camera

import android.content.Context
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF

import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.ui.entity.workflow.ContourDetectorWorkflowStepResult
import io.gallero.sdk.ui.entity.workflow.PayFormWorkflowStepResult
import io.gallero.sdk.ui.entity.workflow.WorkflowScannersFactory
import io.gallero.sdk.ui.entity.workflow.WorkflowStep
import io.gallero.sdk.ui.entity.workflow.WorkflowStepResult

import java.io.IOException

import net.syvodor.snap.camera.PreviewBuffer
import net.syvodor.snap.camera.GalleroCameraView
import net.syvodor.snap.lib.detector.DetectionResult
import net.syvodor.snap.lib.detector.PageAspectRatio
import net.syvodor.snap.util.log.Logger
import net.syvodor.snap.util.log.LoggerProvider

open class WorkflowFrameHandler(context: Context) : PreviewBuffer.FrameHandler {

    companion object {
        /**
         * The returned handler is already registered for frames, so the caller should set
         * workflowStep and the scanners factory at once; an enabled frame arriving before that
         * throws for the uninitialized lateinit property.
         */
        fun attach(cameraView: GalleroCameraView): WorkflowFrameHandler {
            val frameHandler = WorkflowFrameHandler(cameraView.context)
            cameraView.previewBuffer.addFrameHandler(frameHandler)
            return frameHandler
        }
    }

    interface ResultHandler {
        /**
         * Returns whether this handler consumed the frame; notifyHandlers combines these answers
         * with a logical or.
         */
        fun handleResult(detectedFrameData: DetectedFrameData): Boolean
    }

    /**
     * The defaults describe an empty detection: nothing detected, no polygon, no frame bytes, zero
     * size and score. detect never passes errorCode, so frames built there keep NO_ERROR.
     */
    class DetectedFrameData(val detectionResult: DetectionResult = DetectionResult.ERROR_NOTHING_DETECTED,
                            val polygon: List<PointF?> = emptyList(),
                            val frame: ByteArray = ByteArray(0),
                            val frameOrientation: Int = 0,
                            val frameWidth: Int = 0,
                            val frameHeight: Int = 0,
                            val detectionScore: Double = 0.0,
                            val errorCode: Int = NO_ERROR,
                            val finderRect: Rect? = null,
                            val rectOfInterest: RectF? = null,
                            val requiredAspectRatios: List<PageAspectRatio> = emptyList(),
                            val workflowStepResult: WorkflowStepResult?) {
        companion object {
            val NO_ERROR = -1
            val ERROR_LICENSE_INVALID = 1
        }
    }

    lateinit var workflowStep: WorkflowStep
    protected val galleroSDK: GalleroSDK = GalleroSDK(context)

    private lateinit var workflowScannersFactory: WorkflowScannersFactory

    /**
     * A LinkedHashSet calls handlers in the order they were added, and adding the same handler
     * twice has no effect.
     */
    private val handlers: MutableSet<ResultHandler> = LinkedHashSet()
    private val logger: Logger = LoggerProvider.getLogger()

    /**
     * Volatile, so a change from another thread is seen by the next frame; when false, handleFrame
     * skips the license check and detection and returns false.
     */
    @Volatile
    var isEnabled = true

    @Synchronized
    override fun handleFrame(previewFrame: PreviewBuffer.FrameHandler.Frame): Boolean {
        logger.logMethod()

        var frameHandled = false

        if (isEnabled) {
            if (galleroSDK.isLicenseValid) {
                frameHandled = detect(workflowStep, previewFrame)
            } else {
                // An invalid license throws out of the frame callback instead of returning false,
                // so the exception reaches whatever calls handleFrame.
                throw RuntimeException("GalleroSDK: ERROR - GalleroSDK license is not valid or expired.")
            }
        }

        return frameHandled
    }

    private fun detect(workflowStep: WorkflowStep, previewFrame: PreviewBuffer.FrameHandler.Frame): Boolean {
        var detectionResult = DetectionResult.ERROR_NOTHING_DETECTED
        var polygon: List<PointF?> = emptyList()
        try {
            var workflowStepResult: WorkflowStepResult? = null
            var detectionScore = 0.0

            // A null result leaves the defaults in place: nothing detected, an empty polygon and a
            // score of 0.0.
            workflowStepResult = workflowScannersFactory.scannerForStep(workflowStep).scanOnCameraFrame(previewFrame)

            if (workflowStepResult != null) {
                // Pay form results supply only a polygon, with null turned into an empty list;
                // contour results also supply the detection result and score. Any other result
                // type keeps the defaults but is still passed on as workflowStepResult.
                when (workflowStepResult) {
                    is PayFormWorkflowStepResult -> {
                        polygon = workflowStepResult.polygon ?: emptyList()
                    }
                    is ContourDetectorWorkflowStepResult -> {
                        detectionResult = workflowStepResult.detectionResult
                        polygon = workflowStepResult.polygon
                        detectionScore = workflowStepResult.detectionScore
                    }
                }
            }

            // The raw frame bytes are passed along only when the step wants the video frame;
            // otherwise an empty array is sent.
            val frame: ByteArray = if (workflowStep.wantsVideoFramePage) previewFrame.frame else ByteArray(0)

            val detectedFrame = DetectedFrameData(
                    detectionResult = detectionResult,
                    polygon = polygon,
                    frame = frame,
                    frameOrientation = previewFrame.frameOrientation,
                    frameWidth = previewFrame.width,
                    frameHeight = previewFrame.height,
                    detectionScore = detectionScore,
                    finderRect = previewFrame.finderRect,
                    rectOfInterest = previewFrame.visibleRect,
                    requiredAspectRatios = workflowStep.requiredAspectRatios,
                    workflowStepResult = workflowStepResult)

            return notifyHandlers(detectedFrame)
        } catch (e: IOException) {
            // Only IOException is caught; it is logged and the frame counts as not handled, while
            // other exceptions propagate.
            LoggerProvider.getLogger().logException(e)
        }

        return false
    }

    fun addResultHandler(handler: ResultHandler) {
        synchronized(handlers) {
            handlers.add(handler)
        }
    }

    fun removeResultHandler(handler: ResultHandler) {
        synchronized(handlers) {
            handlers.remove(handler)
        }
    }

    fun setWorkflowScannersFactory(workflowScannersFactory: WorkflowScannersFactory) {
        this.workflowScannersFactory = workflowScannersFactory
    }

    protected fun notifyHandlers(detectedFrameData: DetectedFrameData): Boolean {
        var frameHandled = false
        synchronized(handlers){
            // Every handler is notified; the frame counts as handled if any of them handled it
            for (handler in handlers.toList()) {
                frameHandled = frameHandled or handler.handleResult(detectedFrameData)
            }
        }
        return frameHandled
    }
}
