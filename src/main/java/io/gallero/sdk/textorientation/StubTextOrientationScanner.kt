/*
 * Implements TextOrientationScanner without recognition: both methods ignore every argument and
 * return TEXT_ORIENTATION_NOTRECOGNIZED.
 */
package io.gallero.sdk.textorientation

import android.graphics.Bitmap
import io.gallero.textorientation.model.TextOrientation
import javax.inject.Inject

class StubTextOrientationScanner @Inject constructor() : TextOrientationScanner {

    override fun recognizeBitmap(bitmap: Bitmap, requestedConfidence: Float): TextOrientation {
        return TextOrientation.TEXT_ORIENTATION_NOTRECOGNIZED
    }

    override fun recognizeJPEG(jpeg: ByteArray, width: Int, height: Int, requestedConfidence: Float): TextOrientation {
        return TextOrientation.TEXT_ORIENTATION_NOTRECOGNIZED;
    }

}
