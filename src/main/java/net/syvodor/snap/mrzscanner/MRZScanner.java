package net.syvodor.snap.mrzscanner;

import android.graphics.Rect;

import io.gallero.mrzscanner.model.MRZRecognitionResult;

/**
 * Reads the machine-readable zone of an identity document from an NV21 preview frame.
 */
public interface MRZScanner {

    MRZRecognitionResult recognizeMRZ(byte[] frameBuffer, int width, int height, int frameOrientation);

    MRZRecognitionResult recognizeMRZWithFinderOverlay(byte[] frameBuffer, int width, int height, int frameOrientation,
                                                       Rect finderRect, boolean acceptBlurred);
}
