package net.syvodor.snap.mrzscanner;

import android.content.Context;

import io.gallero.mrzscanner.model.MRZRecognitionResult;

import net.syvodor.snap.camera.PreviewBuffer;
import net.syvodor.snap.camera.GalleroCameraView;

/**
 * "Silent" implementation of MRZScannerFrameHandler.
 * <pre>
 *   MRZScannerFrameHandler frameHandler = SilentMRZScannerFrameHandler.attach(cameraView, mrzScanner);
 *   frameHandler.addResultHandler(this);
 * </pre>
 */
public class SilentMRZScannerFrameHandler extends MRZScannerFrameHandler {

    public SilentMRZScannerFrameHandler(Context context, MRZScanner mrzScanner) {
        super(context, mrzScanner);
    }

    public static MRZScannerFrameHandler attach(GalleroCameraView cameraView,
                                                MRZScanner mrzScanner) {
        MRZScannerFrameHandler frameHandler = new SilentMRZScannerFrameHandler(cameraView.getContext(), mrzScanner);
        cameraView.getPreviewBuffer().addFrameHandler(frameHandler);
        return frameHandler;
    }

    @Override
    public synchronized boolean handleFrame(Frame frame) {
        // Checked before the license so that a disabled handler reports nothing, not even the
        // placeholder result.
        if (!enabled) {
            return false;
        }

        // Unlike the base class, this never throws for an inactive license.
        if(!sapManager.isLicenseActive()) {
            /**
             * If license is not active or expired, then notify Handlers with an artificial result
             * (not-valid), if any handler accept the result.
             */
            return notifyHandlers(new MRZRecognitionResult(MRZRecognitionResult.ERROR_LICENSE_INVALID));
        }

        // Any RuntimeException is turned into the placeholder result, including one thrown by a
        // result handler. In that case the handlers are called a second time for the same frame.
        try {
            return super.handleFrame(frame);
        } catch (RuntimeException e) {
            // notify handlers with an artificial result (not-valid), if handler accept the result.
            return notifyHandlers(new MRZRecognitionResult(MRZRecognitionResult.ERROR_LICENSE_INVALID));
        }
    }
}
