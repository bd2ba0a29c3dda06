/*
 * Stand-in for the scanner SDK's native MRZ engine (its OCR engine is not rebuilt here): it reads
 * no machine-readable zone and answers every frame with a "not recognised" result, no error.
 */
package io.gallero.mrzscanner;

import android.graphics.Rect;

import io.gallero.mrzscanner.model.MRZRecognitionResult;

public class MRZRecognizer {

    /** cascadePath: mrz.xml; traineddataPath: tessdata/ocrb.traineddata. */
    public MRZRecognizer(String cascadePath, String traineddataPath) {
    }

    public MRZRecognitionResult recognizeMRZ(byte[] nv21, int width, int height, int orientation) {
        return new MRZRecognitionResult(MRZRecognitionResult.NO_ERROR);
    }

    public MRZRecognitionResult recognizeMRZWithFinderOverlay(byte[] nv21, int width, int height, int orientation,
                                                              Rect finderRect, boolean acceptBlurred) {
        return new MRZRecognitionResult(MRZRecognitionResult.NO_ERROR);
    }
}
