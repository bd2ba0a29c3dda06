package net.syvodor.snap.payformscanner;

import io.gallero.payformscanner.model.PayFormRecognitionResult;

/**
 * Reads the fields of a pay form from an NV21 frame.
 */
public interface PayFormScanner {

    PayFormRecognitionResult recognizeForm(byte[] frameBuffer, int width, int height, int frameOrientation);
}
