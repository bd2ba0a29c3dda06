package io.gallero.sdk.barcode.entity

/**
 * A decoded barcode, or an error code (0 for none) when no decoding took place.
 */
class BarcodeScanningResult private constructor(
        val text: String?,
        val rawBytes: ByteArray?,
        val resultPoints: Array<out ResultPoint?>,
        val barcodeFormat: BarcodeFormat,
        val errorCode: Int) {

    constructor(text: String, rawBytes: ByteArray?, resultPoints: Array<out ResultPoint?>, barcodeFormat: BarcodeFormat)
            : this(text, rawBytes, resultPoints, barcodeFormat, 0)

    constructor(errorCode: Int) : this(null, null, emptyArray(), BarcodeFormat.UNKNOWN, errorCode)

    companion object {
        const val ERROR_LICENSE_INVALID = 1
    }
}
