/*
 * Builds one pay-form recognizer, at construction, from the path of the BlobManager's OCR blobs
 * directory.
 */
package net.syvodor.snap.payformscanner;

import io.gallero.payformscanner.PayFormRecognizer;
import io.gallero.payformscanner.model.PayFormRecognitionResult;

import java.io.IOException;

import javax.inject.Inject;

import net.syvodor.snap.blob.BlobManager;

/**
 * The PayFormScanner: forwards every call, arguments unchanged, to one pay-form recognizer built at
 * construction from the OCR blobs directory.
 */
public class PayFormScannerImpl implements PayFormScanner {

    private final PayFormRecognizer recognizer;

    @Inject
    public PayFormScannerImpl(BlobManager blobManager) {
        String ocrBlobPath;
        try {
            ocrBlobPath = blobManager.getOCRBlobsDirectory().getPath();
        } catch (IOException e) {
            // A missing directory turns into an unchecked exception, so no instance exists without
            // a recognizer.
            throw new RuntimeException("Pay form blob is not available.");
        }
        this.recognizer = new PayFormRecognizer(ocrBlobPath);
    }

    @Override
    public PayFormRecognitionResult recognizeForm(byte[] frameBuffer, int width, int height, int frameOrientation) {
        return recognizer.recognizeForm(frameBuffer, width, height, frameOrientation);
    }
}
