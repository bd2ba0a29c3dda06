/*
 * Contour frame handler that reports license failures to its result handlers instead of throwing.
 * When disabled it returns false without notifying anyone. With an inactive license it sends an
 * error frame carrying ERROR_LICENSE_INVALID. Otherwise it runs the base detection, and any
 * RuntimeException raised there, of whatever kind, becomes that same error frame. attach registers
 * this variant on a camera view's preview buffer.
 */
package net.syvodor.snap.camera;

import android.content.Context;

public class SilentContourDetectorFrameHandler extends ContourDetectorFrameHandler {

    public SilentContourDetectorFrameHandler(Context context) {
        super(context);
    }

    public static ContourDetectorFrameHandler attach(GalleroCameraView view) {
        SilentContourDetectorFrameHandler handler = new SilentContourDetectorFrameHandler(view.getContext());
        view.getPreviewBuffer().addFrameHandler(handler);
        return handler;
    }

    @Override
    public synchronized boolean handleFrame(Frame frame) {

        boolean result = false;

        if (!enabled) {
            return result;
        }
        if (!sapManager.isLicenseActive()) {
            DetectedFrame detectedFrame = new DetectedFrame(DetectedFrame.ERROR_LICENSE_INVALID);
            result = super.notifyHandlers(detectedFrame);
            return result;
        }
        try {
            result = super.handleFrame(frame);
        } catch (RuntimeException e) {
            DetectedFrame detectedFrame = new DetectedFrame(DetectedFrame.ERROR_LICENSE_INVALID);
            result = super.notifyHandlers(detectedFrame);
        }

        return result;
    }
}
