/*
 * Wraps one TextOrientationRecognizer built from the injected BlobManager's OCR blobs directory
 * and forwards bitmap and JPEG recognition to it unchanged.
 */
package io.gallero.sdk.textorientation

import android.graphics.Bitmap
import io.gallero.textorientation.TextOrientationRecognizer
import io.gallero.textorientation.model.TextOrientation
import net.syvodor.snap.blob.BlobManager
import java.io.IOException
import javax.inject.Inject

class DefaultTextOrientationScanner @Inject constructor(blobManager: BlobManager) : TextOrientationScanner {

    private val textOrientationRecognizer: TextOrientationRecognizer

    init {
        // An IOException here becomes an unchecked RuntimeException, so construction fails
        // outright; the original exception is not kept as its cause.
        val blobPath: String = try {
            blobManager.ocrBlobsDirectory.path
        } catch (e: IOException) {
            throw RuntimeException("OCR blob is not available.")
        }
        textOrientationRecognizer = TextOrientationRecognizer(blobPath)
    }

    override fun recognizeBitmap(bitmap: Bitmap, requestedConfidence: Float): TextOrientation {
        return textOrientationRecognizer.recognizeBitmap(bitmap, requestedConfidence)
    }

    override fun recognizeJPEG(jpeg: ByteArray, width: Int, height: Int, requestedConfidence: Float): TextOrientation {
        return textOrientationRecognizer.recognizeJPEG(jpeg, width, height, requestedConfidence)
    }

}
