/*
 * Decodes barcodes in YUV camera frames with the ZXing library and returns the text, raw bytes,
 * corner points and format as SDK result objects. One ZXing reader, held in a field, is chosen by
 * setBarcodeFormatsFilter and shared by both decodeWithState overloads. Each overload rotates the
 * frame, builds a binarized luminance bitmap from the whole frame or a finder rectangle, decodes
 * it, and resets the reader. Before decoding, both check a scan flag that enableBarcodeScan
 * toggles, then require an active license. Private helpers translate formats and corner points
 * between ZXing and SDK types.
 */
package io.gallero.sdk.barcode

import android.content.Context
import android.graphics.Rect

import com.google.zxing.BinaryBitmap
import com.google.zxing.ChecksumException
import com.google.zxing.DecodeHintType
import com.google.zxing.FormatException
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.Reader
import com.google.zxing.aztec.AztecReader
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.datamatrix.DataMatrixReader
import com.google.zxing.maxicode.MaxiCodeReader
import com.google.zxing.oned.CodaBarReader
import com.google.zxing.oned.Code128Reader
import com.google.zxing.oned.Code39Reader
import com.google.zxing.oned.Code93Reader
import com.google.zxing.oned.EAN13Reader
import com.google.zxing.oned.EAN8Reader
import com.google.zxing.oned.ITFReader
import com.google.zxing.oned.MultiFormatUPCEANReader
import com.google.zxing.oned.UPCAReader
import com.google.zxing.oned.UPCEReader
import com.google.zxing.oned.rss.RSS14Reader
import com.google.zxing.oned.rss.expanded.RSSExpandedReader
import com.google.zxing.pdf417.PDF417Reader
import com.google.zxing.qrcode.QRCodeReader

import io.gallero.sap.SapManager
import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.barcode.entity.ResultPoint

import java.util.concurrent.atomic.AtomicBoolean

import javax.inject.Inject

import net.syvodor.snap.sap.SapManagerProvider2
import net.syvodor.snap.util.YUVUtil
import net.syvodor.snap.util.log.Logger
import net.syvodor.snap.util.log.LoggerProvider

class ZXingBarcodeDetector @Inject constructor(context: Context) : GalleroBarcodeDetector {

    private val logger: Logger = LoggerProvider.getLogger()
    /**
     * Starts true, so frames are decoded until enableBarcodeScan(false) is called.
     */
    private val barcodeScanEnabled: AtomicBoolean = AtomicBoolean(true)
    /**
     * Starts as an unhinted MultiFormatReader, which accepts every format ZXing supports, until
     * setBarcodeFormatsFilter replaces it.
     */
    private var reader: Reader = MultiFormatReader()
    private val sapManager: SapManager = SapManagerProvider2.getSapManager()

    /**
     * Maps a decoded ZXing format to the SDK enum. A null format, or a ZXing format with no SDK
     * counterpart, becomes UNKNOWN.
     */
    private fun getAppFormat(zxingBarcodeFormat: com.google.zxing.BarcodeFormat?): BarcodeFormat = when (zxingBarcodeFormat) {
        null -> BarcodeFormat.UNKNOWN
        com.google.zxing.BarcodeFormat.AZTEC -> BarcodeFormat.AZTEC
        com.google.zxing.BarcodeFormat.CODABAR -> BarcodeFormat.CODABAR
        com.google.zxing.BarcodeFormat.CODE_39 -> BarcodeFormat.CODE_39
        com.google.zxing.BarcodeFormat.CODE_93 -> BarcodeFormat.CODE_93
        com.google.zxing.BarcodeFormat.CODE_128 -> BarcodeFormat.CODE_128
        com.google.zxing.BarcodeFormat.DATA_MATRIX -> BarcodeFormat.DATA_MATRIX
        com.google.zxing.BarcodeFormat.EAN_8 -> BarcodeFormat.EAN_8
        com.google.zxing.BarcodeFormat.EAN_13 -> BarcodeFormat.EAN_13
        com.google.zxing.BarcodeFormat.ITF -> BarcodeFormat.ITF
        com.google.zxing.BarcodeFormat.MAXICODE -> BarcodeFormat.MAXICODE
        com.google.zxing.BarcodeFormat.PDF_417 -> BarcodeFormat.PDF_417
        com.google.zxing.BarcodeFormat.QR_CODE -> BarcodeFormat.QR_CODE
        com.google.zxing.BarcodeFormat.RSS_14 -> BarcodeFormat.RSS_14
        com.google.zxing.BarcodeFormat.RSS_EXPANDED -> BarcodeFormat.RSS_EXPANDED
        com.google.zxing.BarcodeFormat.UPC_A -> BarcodeFormat.UPC_A
        com.google.zxing.BarcodeFormat.UPC_E -> BarcodeFormat.UPC_E
        com.google.zxing.BarcodeFormat.UPC_EAN_EXTENSION -> BarcodeFormat.UPC_EAN_EXTENSION

        else -> BarcodeFormat.UNKNOWN
    }

    /**
     * Keeps the length and order of ZXing's point array and copies only x and y. For example, [p0,
     * null, p2] becomes [ResultPoint(p0.x, p0.y), null, ResultPoint(p2.x, p2.y)].
     */
    private fun getCornerPoints(cornerPoints: Array<com.google.zxing.ResultPoint?>): Array<ResultPoint?> {
        return mutableListOf<ResultPoint?>().apply {
            for (point in cornerPoints) {
                if (null != point) {
                    val resultPoint = ResultPoint(point.x, point.y)
                    add(resultPoint)
                } else {
                    add(null)
                }
            }
        }.toTypedArray()
    }

    /**
     * Reverse of getAppFormat for building reader hints. SDK values with no single ZXing format,
     * such as ALL_FORMATS and UNKNOWN, give null, which the caller drops with mapNotNull.
     */
    private fun getFormat(barcodeFormat: BarcodeFormat): com.google.zxing.BarcodeFormat? = when (barcodeFormat) {
        BarcodeFormat.AZTEC -> com.google.zxing.BarcodeFormat.AZTEC
        BarcodeFormat.CODABAR -> com.google.zxing.BarcodeFormat.CODABAR
        BarcodeFormat.CODE_39 -> com.google.zxing.BarcodeFormat.CODE_39
        BarcodeFormat.CODE_93 -> com.google.zxing.BarcodeFormat.CODE_93
        BarcodeFormat.CODE_128 -> com.google.zxing.BarcodeFormat.CODE_128
        BarcodeFormat.DATA_MATRIX -> com.google.zxing.BarcodeFormat.DATA_MATRIX
        BarcodeFormat.EAN_8 -> com.google.zxing.BarcodeFormat.EAN_8
        BarcodeFormat.EAN_13 -> com.google.zxing.BarcodeFormat.EAN_13
        BarcodeFormat.ITF -> com.google.zxing.BarcodeFormat.ITF
        BarcodeFormat.MAXICODE -> com.google.zxing.BarcodeFormat.MAXICODE
        BarcodeFormat.PDF_417 -> com.google.zxing.BarcodeFormat.PDF_417
        BarcodeFormat.QR_CODE -> com.google.zxing.BarcodeFormat.QR_CODE
        BarcodeFormat.RSS_14 -> com.google.zxing.BarcodeFormat.RSS_14
        BarcodeFormat.RSS_EXPANDED -> com.google.zxing.BarcodeFormat.RSS_EXPANDED
        BarcodeFormat.UPC_A -> com.google.zxing.BarcodeFormat.UPC_A
        BarcodeFormat.UPC_E -> com.google.zxing.BarcodeFormat.UPC_E
        BarcodeFormat.UPC_EAN_EXTENSION -> com.google.zxing.BarcodeFormat.UPC_EAN_EXTENSION

        else -> null
    }

    /**
     * Builds a reader for a single requested format. ALL_FORMATS and UNKNOWN both fall back to an
     * unhinted MultiFormatReader, and any other unlisted value leaves the current reader in place.
     */
    private fun reinitReader(barcodeFormat: BarcodeFormat) {
        when (barcodeFormat) {
            BarcodeFormat.ALL_FORMATS -> reader = MultiFormatReader()
            BarcodeFormat.AZTEC -> reader = AztecReader()
            BarcodeFormat.CODABAR -> reader = CodaBarReader()
            BarcodeFormat.CODE_39 -> reader = Code39Reader()
            BarcodeFormat.CODE_93 -> reader = Code93Reader()
            BarcodeFormat.CODE_128 -> reader = Code128Reader()
            BarcodeFormat.DATA_MATRIX -> reader = DataMatrixReader()
            BarcodeFormat.EAN_8 -> reader = EAN8Reader()
            BarcodeFormat.EAN_13 -> reader = EAN13Reader()
            BarcodeFormat.ITF -> reader = ITFReader()
            BarcodeFormat.MAXICODE -> reader = MaxiCodeReader()
            BarcodeFormat.PDF_417 -> reader = PDF417Reader()
            BarcodeFormat.QR_CODE -> reader = QRCodeReader()
            BarcodeFormat.RSS_14 -> reader = RSS14Reader()
            BarcodeFormat.RSS_EXPANDED -> reader = RSSExpandedReader()
            BarcodeFormat.UPC_A -> reader = UPCAReader()
            BarcodeFormat.UPC_E -> reader = UPCEReader()
            // Passing null hints lets the UPC/EAN reader try all of its UPC and EAN sub-formats.
            BarcodeFormat.UPC_EAN_EXTENSION -> reader = MultiFormatUPCEANReader(null)
            BarcodeFormat.UNKNOWN -> reader = MultiFormatReader()
            else -> {
            }
        }
    }

    /**
     * Decodes the whole frame and returns null when scanning is disabled or no barcode could be
     * read.
     */
    @Synchronized
    override fun decodeWithState(data: ByteArray, width: Int, height: Int, frameOrientation: Int): BarcodeScanningResult? {
        // With both arguments false this never changes the flag. It only returns true when
        // scanning is disabled, so disabled scans return before the license is checked.
        if (barcodeScanEnabled.compareAndSet(false, false)) {
            return null
        }

        // Without an active license the call throws instead of returning null, so callers must
        // handle this RuntimeException apart from a plain miss.
        if (!sapManager.isLicenseActive()) {
            throw RuntimeException("GalleroSDK: ERROR - GalleroSDK license is not valid or expired.")
        }

        try {
            var rotatedData = YUVUtil.rotateYUV21Image(frameOrientation, data, width, height)
            var rotatedWidth = width
            var rotatedHeight = height
            // For 90 or 270 degrees the rotated buffer is read with its sides swapped. For
            // example, a 640x480 frame at 90 is treated as 480x640, while 0 and 180 keep 640x480.
            if (frameOrientation % 180 != 0) {
                rotatedWidth = height
                rotatedHeight = width
            }

            // The luminance source reads the first width*height bytes as the Y plane. The final
            // false means no horizontal mirroring.
            val luminanceSource = PlanarYUVLuminanceSource(rotatedData, rotatedWidth, rotatedHeight, 0, 0, rotatedWidth, rotatedHeight, false)
            val binaryBitmap = BinaryBitmap(HybridBinarizer(luminanceSource))

            // MultiFormatReader.decodeWithState keeps the hints set by setBarcodeFormatsFilter,
            // whereas its decode(image) would clear them and search all formats.
            val result = if (reader is MultiFormatReader) {
                (reader as MultiFormatReader).decodeWithState(binaryBitmap)
            } else {
                reader.decode(binaryBitmap)
            }
            return BarcodeScanningResult(
                result.text,
                result.rawBytes,
                getCornerPoints(result.resultPoints),
                getAppFormat(result.barcodeFormat)
            )
        } catch (ignored: NotFoundException) {
        } catch (ignored: FormatException) {
        } catch (e: ChecksumException) {
            // Only checksum failures are logged. A missing barcode or a malformed one falls
            // through silently to the null return.
            logger.d(TAG, e.message)
        // The reader is reset after every attempt, whatever its outcome.
        } finally {
            reader.reset()
        }

        return null
    }

    override fun enableBarcodeScan(barcodeScanEnabled: Boolean) {
        this.barcodeScanEnabled.set(barcodeScanEnabled)
    }

    /**
     * An empty list means all formats, one entry selects a dedicated reader, and two or more build
     * a MultiFormatReader restricted to their ZXing formats.
     */
    @Synchronized
    override fun setBarcodeFormatsFilter(barcodeFormats: List<BarcodeFormat>) {
        if (barcodeFormats.isEmpty()) {
            reader = MultiFormatReader()
        } else if (barcodeFormats.size == 1) {
            reinitReader(barcodeFormats[0])
        } else {
            val hints = HashMap<DecodeHintType, Any>()
            // For example, [QR_CODE, EAN_13, UNKNOWN] keeps only QR_CODE and EAN_13 as the allowed
            // formats, because UNKNOWN maps to null.
            val zFormats = barcodeFormats.mapNotNull { getFormat(it) }
            hints.put(DecodeHintType.POSSIBLE_FORMATS, zFormats)
            val multiFormatReader = MultiFormatReader()
            multiFormatReader.setHints(hints)
            reader = multiFormatReader
        }
    }

    /**
     * Same as the full-frame overload, but only the pixels inside finderRect are decoded.
     */
    @Synchronized
    override fun decodeWithState(data: ByteArray, width: Int, height: Int, frameOrientation: Int, finderRect: Rect): BarcodeScanningResult? {
        if (barcodeScanEnabled.compareAndSet(false, false)) {
            return null
        }

        if (!sapManager.isLicenseActive()) {
            throw RuntimeException("GalleroSDK: ERROR - GalleroSDK license is not valid or expired.")
        }

        try {
            var rotatedData = YUVUtil.rotateYUV21Image(frameOrientation, data, width, height)
            var rotatedWidth = width
            var rotatedHeight = height
            if (frameOrientation % 180 != 0) {
                rotatedWidth = height
                rotatedHeight = width
            }

            // finderRect is taken in rotated-frame coordinates and must fit inside rotatedWidth x
            // rotatedHeight. Otherwise PlanarYUVLuminanceSource throws IllegalArgumentException,
            // which none of the catch clauses here handle.
            val left = finderRect.left
            val top = finderRect.top
            val regionWidth = finderRect.width()
            val regionHeight = finderRect.height()
            val luminanceSource = PlanarYUVLuminanceSource(rotatedData, rotatedWidth, rotatedHeight, left, top, regionWidth, regionHeight, false)
            val binaryBitmap = BinaryBitmap(HybridBinarizer(luminanceSource))

            // The hinted path is kept here for the same reason as in the full-frame overload, so
            // the format filter also applies to the cropped region.
            val result = if (reader is MultiFormatReader) {
                (reader as MultiFormatReader).decodeWithState(binaryBitmap)
            } else {
                reader.decode(binaryBitmap)
            }
            return BarcodeScanningResult(
                result.text,
                result.rawBytes,
                getCornerPoints(result.resultPoints),
                getAppFormat(result.barcodeFormat)
            )
        } catch (ignored: NotFoundException) {
        } catch (ignored: FormatException) {
        } catch (e: ChecksumException) {
            // Unlike the full-frame overload, this logs a fixed message instead of the exception's
            // own message.
            logger.d(TAG, "ChecksumException: barcode detected and decoded, but its checksum feature failed.")
        // The reader is reset after every attempt, whatever its outcome.
        } finally {
            reader.reset()
        }

        return null
    }

    companion object {
        /**
         * Log tag used by both decode overloads when a checksum fails.
         */
        private const val TAG = "ZXingBarcodeDetector"
    }
}
