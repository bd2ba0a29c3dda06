package io.gallero.sdk.barcode

import android.content.Context
import io.gallero.sap.SapManager
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean
import net.syvodor.snap.camera.PreviewBuffer
import net.syvodor.snap.camera.GalleroCameraView
import net.syvodor.snap.sap.SapManagerProvider2
import net.syvodor.snap.util.log.Logger
import net.syvodor.snap.util.log.LoggerProvider

/**
 * Handler to set on a camera preview, that passes every received frame
 * to the GalleroBarcodeDetector for barcode detection.
 * It notifies the registered ResultHandlers with the detection result.
 */
open class BarcodeDetectorFrameHandler(context: Context, galleroSDK: GalleroSDK) : PreviewBuffer.FrameHandler {

    /**
     * After a non-null result, decoding pauses for this long. The default is 10000 ms.
     */
    private var detectionIntervalInMs: Long = BarcodeDetectorFrameHandler.DEFAULT_BARCODE_DETECTION_INTERVAL_IN_MS.toLong()
    private val timer = Timer(true)
    private val barcodeDetector: GalleroBarcodeDetector
    private val handlers = mutableSetOf<ResultHandler>()

    /**
     * Used to enable this handler to pass every received frame to the GalleroBarcodeDetector.
     */
    @Volatile
    var isEnabled = true

    /**
     * Used to enable passing of frames to the detector in an interval of detectionIntervalInMs ms.
     */
    internal val intervalEnabled = AtomicBoolean(true)

    private val logger: Logger = LoggerProvider.getLogger()
    internal val sapManager: SapManager

    init {
        barcodeDetector = galleroSDK.barcodeDetector()
        sapManager = SapManagerProvider2.getSapManager()
    }

    /**
     * Determines how often the GalleroBarcodeDetector should scan for barcodes.
     *
     * @param detectionIntervalInMs The detection interval in milliseconds.
     */
    fun setDetectionInterval(detectionIntervalInMs: Long) {
        // Re-enables decoding immediately, even while a pause is running. The pending timer still
        // fires later and sets the flag again.
        this.detectionIntervalInMs = detectionIntervalInMs
        this.intervalEnabled.set(true)
    }

    /**
     * Adds a ResultHandler for the FrameHandler to which the FrameHandler will send the scanned barcode results.
     *
     * @param handler A listener for the results.
     */
    fun addResultHandler(handler: ResultHandler) {
        synchronized(handlers) { handlers.add(handler) }
    }

    /**
     * Implementation of the abstract FrameHandler.handleFrame() method, which analyzes the frame
     * using the GalleroBarcodeDetector and notifies the registered result handlers.
     */
    @Synchronized
    override fun handleFrame(previewFrame: PreviewBuffer.FrameHandler.Frame): Boolean {
        logger.logMethod()
        var consumed = false

        // Frames arriving while disabled or paused return false without decoding. The license is
        // checked only for frames that would be decoded.
        if (isEnabled && intervalEnabled.get()) {
            if (!sapManager.isLicenseActive) {
                // Thrown on the thread delivering frames rather than reported as an unconsumed
                // frame.
                throw RuntimeException("GalleroSDK: ERROR - GalleroSDK license is not valid or expired.")
            }

            val result: BarcodeScanningResult?

            // finder rect == null is allowed => that means the full field of view of the camera
            val finderRect = previewFrame.finderRect
            // A null finder rect scans the full frame.
            if (finderRect == null) {
                result = barcodeDetector.decodeWithState(previewFrame.frame,
                        previewFrame.width,
                        previewFrame.height,
                        previewFrame.frameOrientation)
            } else {
                result = barcodeDetector.decodeWithState(previewFrame.frame,
                        previewFrame.width,
                        previewFrame.height,
                        previewFrame.frameOrientation,
                        previewFrame.finderRect)
            }

            // Only a non-null result starts the pause. Null results keep every frame scanned.
            if (result != null) {
                // disable interval here
                intervalEnabled.set(false)

                // The handler's one timer thread clears the pause after detectionIntervalInMs.
                timer.schedule(object : TimerTask() {
                    override fun run() { intervalEnabled.set(true) }
                }, detectionIntervalInMs)
            }
            // Handlers are notified for null results too.
            consumed = notifyHandlers(result)
        }
        return consumed
    }

    /**
     * True if any handler returned true. The non-short-circuit `or` still calls every handler.
     */
    internal fun notifyHandlers(detectedBarcode: BarcodeScanningResult?): Boolean {
        var consumed = false

        // Locked so add and remove calls from other threads cannot change the set mid-iteration;
        // the handlers are called over a copy, so one may add or remove a handler from inside
        // handleResult.
        synchronized(handlers) {
            for (handler in handlers.toList()) {
                consumed = consumed or handler.handleResult(detectedBarcode)
            }
        }
        return consumed
    }

    /**
     * Removes the ResultHandler for the FrameHandler that was previously added via addResultHandler().
     *
     * @param handler The listener for the results to be removed.
     */
    fun removeResultHandler(handler: ResultHandler) {
        synchronized(handlers) { handlers.remove(handler) }
    }

    /**
     * Sets the barcode formats to be detected.
     *
     * @param barcodeFormats The allowed barcode formats.
     */
    fun setBarcodeFormatsFilter(barcodeFormats: List<BarcodeFormat>) {
        barcodeDetector.setBarcodeFormatsFilter(barcodeFormats)
    }

    interface ResultHandler {
        fun handleResult(detectedBarcode: BarcodeScanningResult?): Boolean
    }

    companion object {

        private val DEFAULT_BARCODE_DETECTION_INTERVAL_IN_MS = 10000

        /**
         * A builder method that initializes a BarcodeDetectorFrameHandler
         * and sets it as a frame handler for the given GalleroCameraView.
         *
         * @param cameraView The camera view the frame handler will be set to.
         * @return The initialized BarcodeDetectorFrameHandler.
         */
        @JvmStatic
        fun attach(cameraView: GalleroCameraView, galleroSDK: GalleroSDK): BarcodeDetectorFrameHandler {
            val frameHandler = BarcodeDetectorFrameHandler(cameraView.context, galleroSDK)
            // The returned instance is needed to add result handlers.
            cameraView.previewBuffer.addFrameHandler(frameHandler)
            return frameHandler
        }
    }
}
