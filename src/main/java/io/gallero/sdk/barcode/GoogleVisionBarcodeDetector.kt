/*
 * Implements GalleroBarcodeDetector on top of the Google Vision BarcodeDetector, turning NV21
 * preview bytes into a BarcodeScanningResult. Each decode call checks the enable flag, then the
 * license, then that the detector is operational, before it wraps the bytes in a Frame and
 * converts the first accepted Barcode through getAppFormat and getCornerPoints. The detector field
 * is shared state: setBarcodeFormatsFilter releases and rebuilds it. Both decode methods and the
 * filter setter are @Synchronized on this instance, so a rebuild never overlaps a decode; only the
 * enable flag is changed outside that lock.
 */
package io.gallero.sdk.barcode

import android.content.Context
import android.graphics.ImageFormat
import android.graphics.Point
import android.graphics.Rect

import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector

import io.gallero.sap.SapManager
import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.barcode.entity.ResultPoint

import java.nio.MappedByteBuffer
import java.util.concurrent.atomic.AtomicBoolean

import javax.inject.Inject

import net.syvodor.snap.sap.SapManagerProvider2

internal class GoogleVisionBarcodeDetector @Inject constructor(private val context: Context) : GalleroBarcodeDetector {

    /**
     * Starts enabled. It is atomic because enableBarcodeScan is not synchronized and may flip it
     * while a decode holds the lock.
     */
    private val barcodeScanEnabled = AtomicBoolean(true)

    private var detector: BarcodeDetector? = BarcodeDetector.Builder(context).build()

    /**
     * Looked up once at construction; every decode asks it for the license state.
     */
    private val sapManager: SapManager = SapManagerProvider2.getSapManager()

    override fun enableBarcodeScan(barcodeScanEnabled: Boolean) {
        this.barcodeScanEnabled.set(barcodeScanEnabled)
    }

    @Synchronized
    override fun decodeWithState(data: ByteArray, width: Int, height: Int, frameOrientation: Int): BarcodeScanningResult? {
        // compareAndSet(false, false) changes nothing and is true only when scanning is off, so a
        // disabled detector returns null before the license check and never throws.
        if (barcodeScanEnabled.compareAndSet(false, false)) {
            return null
        }

        // This throws rather than returning null. The handler in SilentBarcodeDetectorFrameHandler
        // catches RuntimeException from super.handleFrame and reports ERROR_LICENSE_INVALID if it
        // propagates there.
        if (!sapManager.isLicenseActive) {
            throw RuntimeException("GalleroSDK: ERROR - GalleroSDK license is not valid or expired.")
        }

        var result: BarcodeScanningResult? = null

        // A local copy lets the null check smart-cast and pins one detector instance for the rest
        // of the call.
        val detector = detector

        if (detector == null || !detector.isOperational) {
            return null
        }

        // ByteBuffer.wrap backs the buffer with data itself, so the caller must not reuse the
        // array until detect returns.
        val buffer = MappedByteBuffer.wrap(data)

        // No rotation is set on the frame, so bounding boxes and corner points are in the
        // unrotated frame's coordinates.
        val frame = Frame.Builder().setImageData(buffer, width, height, ImageFormat.NV21).build()

        val barcodes = detector.detect(frame)

        // Only the barcode at index 0 of the returned SparseArray is used; any others in the frame
        // are dropped.
        if (barcodes.size() > 0) {
            val barcode = barcodes.valueAt(0)

            val barcodeText = barcode.rawValue
            // Bytes come from the decoded string with Kotlin's default UTF-8 encoding, not from
            // the symbol's original byte payload.
            val barcodeRaw = barcode.rawValue.toByteArray()
            // A Vision format with no mapping becomes BarcodeFormat.UNKNOWN.
            val format = getAppFormat(barcode.format)
            val cornerPoints = getCornerPoints(barcode.cornerPoints)

            result = BarcodeScanningResult(barcodeText, barcodeRaw, cornerPoints, format)
        }

        return result
    }

    @Synchronized
    override fun decodeWithState(data: ByteArray, width: Int, height: Int, frameOrientation: Int, finderRect: Rect): BarcodeScanningResult? {
        if (barcodeScanEnabled.compareAndSet(false, false)) {
            return null
        }

        if (!sapManager.isLicenseActive) {
            throw RuntimeException("GalleroSDK: ERROR - GalleroSDK license is not valid or expired.")
        }

        var result: BarcodeScanningResult? = null

        val detector = detector

        if (detector == null || !detector.isOperational) {
            return null
        }

        // The finder is given in the frame turned clockwise by frameOrientation; this turns it back.
        // Example: frame 640x480 at 90 degrees, finderRect (100,50,300,150) gives
        // Rect(50,180,150,380).
        val finderInFrame = when (frameOrientation) {
            90 -> Rect(finderRect.top, height - finderRect.right, finderRect.bottom, height - finderRect.left)
            // Same finder (100,50,300,150) in a 640x480 frame at 180 degrees gives
            // Rect(340,330,540,430). Any other angle, such as 0 or 360, keeps finderRect as given.
            180 -> Rect(width - finderRect.right, height - finderRect.bottom, width - finderRect.left, height - finderRect.top)
            // At 270 degrees that finder gives Rect(490,100,590,300).
            270 -> Rect(width - finderRect.bottom, finderRect.left, width - finderRect.top, finderRect.right)
            else -> finderRect
        }

        val buffer = MappedByteBuffer.wrap(data)

        val frame = Frame.Builder().setImageData(buffer, width, height, ImageFormat.NV21).build()

        val barcodes = detector.detect(frame)

        for (index in 0 until barcodes.size()) {
            val barcode = barcodes.valueAt(index)

            // check if barcode is in the finder rectangle
            if (!finderInFrame.contains(barcode.boundingBox)) {
                // Rect.contains needs the whole bounding box inside the finder; a barcode that
                // only partly overlaps is skipped.
                continue
            }

            val barcodeText = barcode.rawValue
            val barcodeRaw = barcode.rawValue.toByteArray()
            val format = getAppFormat(barcode.format)
            val cornerPoints = getCornerPoints(barcode.cornerPoints)

            result = BarcodeScanningResult(barcodeText, barcodeRaw, cornerPoints, format)
            // The first barcode inside the finder wins, in SparseArray order.
            break
        }

        return result
    }

    @Synchronized
    override fun setBarcodeFormatsFilter(barcodeFormats: List<BarcodeFormat>) {
        if (barcodeFormats.isEmpty()) {
            // The old detector is released before being replaced, so a decode never sees a
            // released one.
            detector!!.release()
            detector = BarcodeDetector.Builder(context).build()
        } else {
            detector!!.release()

            // Formats are OR-ed into a bitmask, so duplicates change nothing; CODE_128 plus
            // QR_CODE gives Barcode.CODE_128 or Barcode.QR_CODE. Formats mapped to 0 add no bits.
            var formats = 0

            for (format in barcodeFormats) {
                formats = formats or getGVFormat(format)
            }

            detector = BarcodeDetector.Builder(context).setBarcodeFormats(formats).build()
        }
    }

    private fun getGVFormat(barcodeFormat: BarcodeFormat): Int {
        return when (barcodeFormat) {
            BarcodeFormat.CODE_128 -> Barcode.CODE_128
            BarcodeFormat.CODE_39 -> Barcode.CODE_39
            BarcodeFormat.CODE_93 -> Barcode.CODE_93
            BarcodeFormat.CODABAR -> Barcode.CODABAR
            BarcodeFormat.DATA_MATRIX -> Barcode.DATA_MATRIX
            BarcodeFormat.EAN_8 -> Barcode.EAN_8
            BarcodeFormat.EAN_13 -> Barcode.EAN_13
            BarcodeFormat.ITF -> Barcode.ITF
            BarcodeFormat.QR_CODE -> Barcode.QR_CODE
            BarcodeFormat.UPC_A -> Barcode.UPC_A
            BarcodeFormat.UPC_E -> Barcode.UPC_E
            BarcodeFormat.PDF_417 -> Barcode.PDF417
            BarcodeFormat.AZTEC -> Barcode.AZTEC
            else -> 0
        }
    }

    private fun getAppFormat(googleVisionFormat: Int): BarcodeFormat {
        return when (googleVisionFormat) {
            Barcode.CODE_128 -> BarcodeFormat.CODE_128
            Barcode.CODE_39 -> BarcodeFormat.CODE_39
            Barcode.CODE_93 -> BarcodeFormat.CODE_93
            Barcode.CODABAR -> BarcodeFormat.CODABAR
            Barcode.DATA_MATRIX -> BarcodeFormat.DATA_MATRIX
            Barcode.EAN_8 -> BarcodeFormat.EAN_8
            Barcode.EAN_13 -> BarcodeFormat.EAN_13
            Barcode.ITF -> BarcodeFormat.ITF
            Barcode.QR_CODE -> BarcodeFormat.QR_CODE
            Barcode.UPC_A -> BarcodeFormat.UPC_A
            Barcode.UPC_E -> BarcodeFormat.UPC_E
            Barcode.PDF417 -> BarcodeFormat.PDF_417
            Barcode.AZTEC -> BarcodeFormat.AZTEC
            else -> BarcodeFormat.UNKNOWN
        }
    }

    /**
     * Keeps Vision's corner order and copies only x and y into ResultPoint.
     */
    private fun getCornerPoints(cornerPoints: Array<Point>): Array<ResultPoint> {
        val points = mutableListOf<ResultPoint>()
        for (cornerPoint in cornerPoints) {
            points.add(ResultPoint(cornerPoint.x, cornerPoint.y))
        }
        return points.toTypedArray()
    }

}
