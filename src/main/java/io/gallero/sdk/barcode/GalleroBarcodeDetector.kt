package io.gallero.sdk.barcode

import android.graphics.Rect

import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.barcode.entity.BarcodeScanningResult

interface GalleroBarcodeDetector {

    /**
     * In GoogleVisionBarcodeDetector, disabling makes both decode methods return null before the
     * license is checked.
     */
    fun enableBarcodeScan(barcodeScanEnabled: Boolean)

    /**
     * Decodes the barcode from the given raw byte array.
     *
     * @param data           The raw image data.
     * @param width          Width of the raw image data.
     * @param height         Height of the raw image data.
     * @param frameOrientation Orientation of the frame in degrees.
     * @return Returns the decoding result as a `BarcodeScanningResult` object. This method returns `null` if:
     *
     *  * there was no recognizable barcode
     *  * or barcode decoding flag is disabled (`enableBarcodeScan` = `false`)
     */
    fun decodeWithState(data: ByteArray, width: Int, height: Int, frameOrientation: Int): BarcodeScanningResult?


    /**
     * Decodes the barcode from the given raw byte array.
     *
     * @param data           The raw image data.
     * @param width          Width of the raw image data.
     * @param height         Height of the raw image data.
     * @param finderRect     The finding rectangle, it's used when barcode's rect should be in this.
     * @param frameOrientation Orientation of the frame in degrees.
     * @return Returns the decoding result as a `BarcodeScanningResult` object. This method returns `null` if:
     *
     *  * there was no recognizable barcode
     *  * or barcode decoding flag is disabled (`enableBarcodeScan` = `false`)
     */
    fun decodeWithState(data: ByteArray, width: Int, height: Int, frameOrientation: Int, finderRect: Rect): BarcodeScanningResult?

    /**
     * Barcode formats set filter.
     * All barcodes will be ignored, that not in @barcodeFormats
     * Set the empty array for disable the filter
     *
     * @param barcodeFormats formats
     */
    fun setBarcodeFormatsFilter(barcodeFormats: List<BarcodeFormat>)

    /**
     * Lists the two detector kinds, GoogleVision and ZXing.
     */
    enum class BarcodeDetectorType {
        GoogleVision,
        ZXing
    }
}
