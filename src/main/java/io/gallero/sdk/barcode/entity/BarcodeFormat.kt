package io.gallero.sdk.barcode.entity

/**
 * Barcode formats the detectors report and filter by. ALL_FORMATS stands for every format.
 */
enum class BarcodeFormat {
    ALL_FORMATS,
    AZTEC,
    CODABAR,
    CODE_39,
    CODE_93,
    CODE_128,
    DATA_MATRIX,
    EAN_8,
    EAN_13,
    ITF,
    MAXICODE,
    PDF_417,
    QR_CODE,
    RSS_14,
    RSS_EXPANDED,
    UPC_A,
    UPC_E,
    UPC_EAN_EXTENSION,
    UNKNOWN
}
