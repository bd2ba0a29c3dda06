package net.syvodor.snap.chequescanner;

import android.graphics.Bitmap;

import io.gallero.chequescanner.model.Result;

/**
 * Recognizes a cheque in an NV21 frame, BGR bytes, a Bitmap or a JPEG.
 */
public interface ChequeScanner {

    Result recognizeCheque(byte[] frameBuffer, int width, int height, int angle);

    Result recognizeChequeBGR(byte[] bytes, int width, int height, int angle);

    Result recognizeChequeBitmap(Bitmap bitmap, int angle);

    Result recognizeChequeJPEG(byte[] bytes, int width, int height, int angle);
}
