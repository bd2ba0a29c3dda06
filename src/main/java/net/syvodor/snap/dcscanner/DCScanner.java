package net.syvodor.snap.dcscanner;

import android.graphics.Bitmap;

import io.gallero.dcscanner.model.DisabilityCertificateRecognizerResultInfo;

/**
 * Recognizes a disability certificate in an NV21 frame, BGR bytes, a Bitmap or a JPEG; the
 * detectAnd* calls first look for the certificate in the image.
 */
public interface DCScanner {

    DisabilityCertificateRecognizerResultInfo detectAndRecognizeDCBitmap(Bitmap bitmap, int angle);

    DisabilityCertificateRecognizerResultInfo detectAndRecognizeDCJPEG(byte[] bytes, int width, int height, int angle);

    DisabilityCertificateRecognizerResultInfo recognizeDC(byte[] frameBuffer, int width, int height, int angle);

    DisabilityCertificateRecognizerResultInfo recognizeDCBGR(byte[] bytes, int width, int height, int angle);

    DisabilityCertificateRecognizerResultInfo recognizeDCBitmap(Bitmap bitmap, int angle);

    DisabilityCertificateRecognizerResultInfo recognizeDCJPEG(byte[] bytes, int width, int height, int angle);
}
