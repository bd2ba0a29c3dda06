/*
 * Stand-in for the scanner SDK's native text-orientation recogniser (its OCR engine is not rebuilt
 * here): it finds no text and answers every image with TEXT_ORIENTATION_NOTRECOGNIZED.
 */
package io.gallero.textorientation;

import android.graphics.Bitmap;

import io.gallero.textorientation.model.TextOrientation;

public class TextOrientationRecognizer {

    /** blobsPath: the OCR data folder. */
    public TextOrientationRecognizer(String blobsPath) {
    }

    public TextOrientation recognizeBitmap(Bitmap bitmap, float requestedConfidence) {
        return TextOrientation.TEXT_ORIENTATION_NOTRECOGNIZED;
    }

    public TextOrientation recognizeJPEG(byte[] jpeg, int width, int height, float requestedConfidence) {
        return TextOrientation.TEXT_ORIENTATION_NOTRECOGNIZED;
    }
}
