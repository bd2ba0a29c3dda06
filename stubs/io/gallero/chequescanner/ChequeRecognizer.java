/*
 * Stand-in for the scanner SDK's native cheque recogniser (its OCR engine is not rebuilt here):
 * it recognises nothing and answers every image with a "not recognised" Result.
 */
package io.gallero.chequescanner;

import android.graphics.Bitmap;

import io.gallero.chequescanner.model.Result;

public class ChequeRecognizer {

    /** binariesPath: the folder holding the cheque data files (account.xml, routing.xml, tessdata/...). */
    public ChequeRecognizer(String binariesPath) {
    }

    public Result recognizeCheque(byte[] nv21, int width, int height, int angle) {
        return new Result(false);
    }

    public Result recognizeChequeBGR(byte[] bgr, int width, int height, int angle) {
        return new Result(false);
    }

    public Result recognizeChequeBitmap(Bitmap bitmap, int angle) {
        return new Result(false);
    }

    public Result recognizeChequeJPEG(byte[] jpeg, int width, int height, int angle) {
        return new Result(false);
    }
}
