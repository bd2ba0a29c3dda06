/*
 * Implements ChequeScanner by passing each input form (raw frame buffer, BGR bytes, Bitmap, JPEG
 * bytes) unchanged to one ChequeRecognizer. The recognizer is created once in the constructor from
 * a path the BlobManager supplies.
 */
package net.syvodor.snap.chequescanner;

import android.graphics.Bitmap;

import io.gallero.chequescanner.ChequeRecognizer;
import io.gallero.chequescanner.model.Result;

import java.io.IOException;

import javax.inject.Inject;

import net.syvodor.snap.blob.BlobManager;

public class ChequeScannerImpl implements ChequeScanner {

    private final ChequeRecognizer recognizer;

    @Inject
    public ChequeScannerImpl(BlobManager blobManager) {
        String ocrBlobPath;
        try {
            // The recognizer gets the parent of the OCR blobs directory, not the directory itself.
            // An IOException here becomes an unchecked exception, so injection of this class
            // fails.
            ocrBlobPath = blobManager.getOCRBlobsDirectory().getParentFile().getPath();
        } catch (IOException e) {
            throw new RuntimeException("Cheque blob is not available.");
        }
        this.recognizer = new ChequeRecognizer(ocrBlobPath);
    }

    @Override
    public Result recognizeCheque(byte[] frameBuffer, int width, int height, int angle) {
        return recognizer.recognizeCheque(frameBuffer, width, height, angle);
    }

    @Override
    public Result recognizeChequeBGR(byte[] bytes, int width, int height, int angle) {
        return recognizer.recognizeChequeBGR(bytes, width, height, angle);
    }

    @Override
    public Result recognizeChequeBitmap(Bitmap bitmap, int angle) {
        return recognizer.recognizeChequeBitmap(bitmap, angle);
    }

    @Override
    public Result recognizeChequeJPEG(byte[] bytes, int width, int height, int angle) {
        return recognizer.recognizeChequeJPEG(bytes, width, height, angle);
    }

}
