/*
 * Adds two gates to the base BarcodeDetectorFrameHandler: a frame is skipped unless both base
 * flags are on, and an inactive license is reported as an ERROR_LICENSE_INVALID result to handlers
 * instead of a scan. Any RuntimeException from base handling is reported the same way, whatever
 * its cause. attach creates a handler and registers it on a camera view's preview buffer.
 */
package io.gallero.sdk.barcode

import android.content.Context

import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.barcode.entity.BarcodeScanningResult

import net.syvodor.snap.camera.PreviewBuffer
import net.syvodor.snap.camera.GalleroCameraView

class SilentBarcodeDetectorFrameHandler(context: Context, galleroSDK: GalleroSDK) : BarcodeDetectorFrameHandler(context, galleroSDK) {

    @Synchronized
    override fun handleFrame(previewFrame: PreviewBuffer.FrameHandler.Frame): Boolean {
        // Returns false without touching the license or decoder.
        if (!isEnabled || !intervalEnabled.get()) {
            return false
        }

        if (!sapManager.isLicenseActive) {
            return notifyHandlers(BarcodeScanningResult(BarcodeScanningResult.ERROR_LICENSE_INVALID))
        }

        return try {
            // This runs under this instance's lock, so frames are handled one at a time.
            super.handleFrame(previewFrame)
        } catch (ignore: RuntimeException) {
            notifyHandlers(BarcodeScanningResult(BarcodeScanningResult.ERROR_LICENSE_INVALID))
        }
    }

    companion object {
        private const val DEFAULT_BARCODE_DETECTION_INTERVAL_IN_MS = 10000

        @JvmStatic
        fun attach(cameraView: GalleroCameraView, galleroSDK: GalleroSDK): BarcodeDetectorFrameHandler {
            val handler = SilentBarcodeDetectorFrameHandler(cameraView.context, galleroSDK)
            // Registering on the preview buffer is what makes frames reach handleFrame; the
            // handler is returned typed as the base class.
            cameraView.previewBuffer.addFrameHandler(handler)
            return handler
        }
    }
}
