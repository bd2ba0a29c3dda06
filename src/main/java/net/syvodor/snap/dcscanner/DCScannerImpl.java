/*
 * Implements DCScanner by forwarding each detect and recognize variant, with its arguments
 * unchanged, to one DisabilityCertificateRecognizer. That recognizer is built once in the
 * constructor from the OCR blobs path. The variants differ only in input form (raw frame buffer,
 * BGR bytes, Bitmap, JPEG bytes) and in whether the call goes to a detectAndRecognize or a
 * recognize method of the recognizer.
 */
package net.syvodor.snap.dcscanner;

import android.graphics.Bitmap;

import io.gallero.dcscanner.DisabilityCertificateRecognizer;
import io.gallero.dcscanner.model.DisabilityCertificateRecognizerResultInfo;

import java.io.IOException;

import javax.inject.Inject;

import net.syvodor.snap.blob.BlobManager;

public class DCScannerImpl implements DCScanner {

    private final DisabilityCertificateRecognizer recognizer;

    @Inject
    public DCScannerImpl(BlobManager blobManager) {
        String ocrBlobPath;
        try {
            // Unlike the cheque scanner, this passes the OCR blobs directory itself rather than
            // its parent. A failure to resolve it turns into an unchecked exception, so
            // construction and injection fail.
            ocrBlobPath = blobManager.getOCRBlobsDirectory().getPath();
        } catch (IOException e) {
            throw new RuntimeException("DC blob is not available.");
        }
        this.recognizer = new DisabilityCertificateRecognizer(ocrBlobPath);
    }

    @Override
    public DisabilityCertificateRecognizerResultInfo detectAndRecognizeDCBitmap(Bitmap bitmap, int angle) {
        return recognizer.detectAndRecognizeDCBitmap(bitmap, angle);
    }

    @Override
    public DisabilityCertificateRecognizerResultInfo detectAndRecognizeDCJPEG(byte[] bytes, int width, int height, int angle) {
        return recognizer.detectAndRecognizeDCJPEG(bytes, width, height, angle);
    }

    @Override
    public DisabilityCertificateRecognizerResultInfo recognizeDC(byte[] frameBuffer, int width, int height, int angle) {
        return recognizer.recognizeDC(frameBuffer, width, height, angle);
    }

    @Override
    public DisabilityCertificateRecognizerResultInfo recognizeDCBGR(byte[] bytes, int width, int height, int angle) {
        return recognizer.recognizeDCBGR(bytes, width, height, angle);
    }

    @Override
    public DisabilityCertificateRecognizerResultInfo recognizeDCBitmap(Bitmap bitmap, int angle) {
        return recognizer.recognizeDCBitmap(bitmap, angle);
    }

    @Override
    public DisabilityCertificateRecognizerResultInfo recognizeDCJPEG(byte[] bytes, int width, int height, int angle) {
        return recognizer.recognizeDCJPEG(bytes, width, height, angle);
    }

}
