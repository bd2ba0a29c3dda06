/*
 * Stand-in for the scanner SDK's native disability-certificate recogniser (its OCR engine is not
 * rebuilt here): it recognises nothing and answers every image with a "not recognised" result.
 */
package io.gallero.dcscanner;

import android.graphics.Bitmap;

import io.gallero.dcscanner.model.DisabilityCertificateRecognizerResultInfo;

public class DisabilityCertificateRecognizer {

    /** tessdataPath: the OCR data folder. */
    public DisabilityCertificateRecognizer(String tessdataPath) {
    }

    public DisabilityCertificateRecognizerResultInfo detectAndRecognizeDCBitmap(Bitmap bitmap, int angle) {
        return new DisabilityCertificateRecognizerResultInfo(false);
    }

    public DisabilityCertificateRecognizerResultInfo detectAndRecognizeDCJPEG(byte[] jpeg, int width, int height, int angle) {
        return new DisabilityCertificateRecognizerResultInfo(false);
    }

    public DisabilityCertificateRecognizerResultInfo recognizeDC(byte[] nv21, int width, int height, int angle) {
        return new DisabilityCertificateRecognizerResultInfo(false);
    }

    public DisabilityCertificateRecognizerResultInfo recognizeDCBGR(byte[] bgr, int width, int height, int angle) {
        return new DisabilityCertificateRecognizerResultInfo(false);
    }

    public DisabilityCertificateRecognizerResultInfo recognizeDCBitmap(Bitmap bitmap, int angle) {
        return new DisabilityCertificateRecognizerResultInfo(false);
    }

    public DisabilityCertificateRecognizerResultInfo recognizeDCJPEG(byte[] jpeg, int width, int height, int angle) {
        return new DisabilityCertificateRecognizerResultInfo(false);
    }
}
