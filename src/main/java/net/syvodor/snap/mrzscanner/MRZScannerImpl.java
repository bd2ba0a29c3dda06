/*
 * Builds one MRZ recognizer when the object is constructed, using the file paths that the
 * BlobManager gives. Construction succeeds only if both files can be obtained, so every instance
 * holds a recognizer and the recognize calls never check for one.
 */
package net.syvodor.snap.mrzscanner;

import android.graphics.Rect;

import io.gallero.mrzscanner.MRZRecognizer;
import io.gallero.mrzscanner.model.MRZRecognitionResult;

import java.io.IOException;

import javax.inject.Inject;

import net.syvodor.snap.blob.BlobManager;

/**
 * The MRZScanner: forwards every call, arguments unchanged, to one MRZ engine built at
 * construction from the MRZ cascade and traineddata files.
 */
public class MRZScannerImpl implements MRZScanner {

    private final MRZRecognizer recognizer;

    @Inject
    public MRZScannerImpl(BlobManager blobManager) {
        String cascadePath;
        String traineddataPath;
        try {
            // The cascade file is asked for first, so if it throws, the traineddata file is never
            // requested.
            cascadePath = blobManager.getMRZCascadeFile().getPath();
            traineddataPath = blobManager.getMRZTraineddataFile().getPath();
        } catch (IOException e) {
            // An IOException from either file becomes an unchecked exception, so injection of this
            // scanner fails while it is being built.
            throw new RuntimeException("MRZ blob is not available.");
        }
        this.recognizer = new MRZRecognizer(cascadePath, traineddataPath);
    }

    @Override
    public MRZRecognitionResult recognizeMRZ(byte[] frameBuffer, int width, int height, int frameOrientation) {
        return recognizer.recognizeMRZ(frameBuffer, width, height, frameOrientation);
    }

    @Override
    public MRZRecognitionResult recognizeMRZWithFinderOverlay(byte[] frameBuffer, int width, int height, int frameOrientation,
                                                              Rect finderRect, boolean acceptBlurred) {
        return recognizer.recognizeMRZWithFinderOverlay(frameBuffer, width, height, frameOrientation, finderRect, acceptBlurred);
    }
}
