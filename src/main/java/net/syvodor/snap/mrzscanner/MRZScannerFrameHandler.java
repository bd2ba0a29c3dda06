/*
 * Runs MRZ recognition on each camera preview frame and passes every result to the registered
 * result handlers. attach builds a handler and adds it to the camera view's preview buffer, and
 * callers then register ResultHandlers. For each frame, handleFrame checks the enabled flag and
 * the license, then recognizes either the whole frame or the finder rectangle. It fans the result
 * out to all handlers and returns their combined answer to the preview buffer.
 */
package net.syvodor.snap.mrzscanner;

import android.content.Context;
import android.graphics.Rect;

import io.gallero.mrzscanner.model.MRZRecognitionResult;
import io.gallero.sap.SapManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import net.syvodor.snap.camera.PreviewBuffer;
import net.syvodor.snap.camera.GalleroCameraView;
import net.syvodor.snap.sap.SapManagerProvider2;
import net.syvodor.snap.util.log.Logger;
import net.syvodor.snap.util.log.LoggerProvider;

/**
 * Frame handler for Camera.
 * Analyses Camera preview and reports results to the handlers.
 * Register as preview frame handler.
 * <pre>
 *   MRZScannerFrameHandler frameHandler = MRZScannerFrameHandler.attach(cameraView, mrzScanner);
 *   frameHandler.addResultHandler(this);
 * </pre>
 */
public class MRZScannerFrameHandler implements PreviewBuffer.FrameHandler {

    /**
     * Receives each recognition result; returning true marks it as consumed, and handleFrame
     * reports true when any handler does.
     */
    public interface ResultHandler {
        boolean handleResult(MRZRecognitionResult result);
    }

    /**
     * LinkedHashSet keeps registration order for notification and ignores a handler added twice;
     * every access takes this set's lock.
     */
    private final Set<ResultHandler> handlers = new LinkedHashSet<>();
    protected final SapManager sapManager;
    private final Logger logger = LoggerProvider.getLogger();
    private MRZScanner mrzScanner;
    /**
     * Volatile so a setEnabled call from another thread is seen by the next handleFrame without
     * taking the frame lock.
     */
    protected volatile boolean enabled = true;

    public MRZScannerFrameHandler(Context context, MRZScanner mrzScanner) {
        super();
        this.mrzScanner = mrzScanner;
        this.sapManager = SapManagerProvider2.getSapManager();
    }

    public static MRZScannerFrameHandler attach(GalleroCameraView cameraView,
                                                MRZScanner mrzScanner) {
        MRZScannerFrameHandler frameHandler = new MRZScannerFrameHandler(cameraView.getContext(), mrzScanner);
        cameraView.getPreviewBuffer().addFrameHandler(frameHandler);
        return frameHandler;
    }

    /**
     * Register a result handler.
     */
    public void addResultHandler(ResultHandler resultHandler) {
        synchronized (handlers) {
            handlers.add(resultHandler);
        }
    }

    @Override
    public synchronized boolean handleFrame(Frame frame) {
        logger.logMethod();

        boolean notified = false;

        // When disabled the frame is skipped before the license check, so there is no recognition,
        // no exception and false is returned.
        if (enabled) {
            if(!sapManager.isLicenseActive()) {
                throw  new RuntimeException("GalleroSDK: ERROR - GalleroSDK license is not valid or expired.");
            }

            MRZRecognitionResult result;
            Rect finderRect = frame.finderRect;
            // Without a finder rectangle the whole frame is scanned; otherwise recognition is
            // limited to the finder overlay area.
            if (finderRect == null) {
                result = mrzScanner
                        .recognizeMRZ(frame.frame, frame.width, frame.height, frame.frameOrientation);
            } else {
                result = mrzScanner
                        .recognizeMRZWithFinderOverlay(frame.frame, frame.width, frame.height, frame.frameOrientation,
                                finderRect, false);
            }
            notified = notifyHandlers(result);
        }

        return notified;
    }

    public boolean isEnabled() {
        return enabled;
    }

    protected boolean notifyHandlers(MRZRecognitionResult result) {
        synchronized (handlers) {
            boolean notified = false;
            // Iterates over a copy, so a handler may add or remove handlers inside handleResult on
            // this thread without breaking the loop; |= rather than || still calls every handler
            // after one returns true.
            for (ResultHandler handler : new ArrayList<>(handlers)) {
                notified |= handler.handleResult(result);
            }
            return notified;
        }
    }

    /**
     * Remove a result handler.
     */
    public void removeResultHandler(ResultHandler resultHandler) {
        synchronized (handlers) {
            handlers.remove(resultHandler);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
