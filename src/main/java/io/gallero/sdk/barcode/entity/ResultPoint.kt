package io.gallero.sdk.barcode.entity

/**
 * A point of a detected barcode, in the coordinates of the image it was decoded from.
 */
class ResultPoint(val x: Float, val y: Float) {

    constructor(x: Int, y: Int) : this(x.toFloat(), y.toFloat())
}
