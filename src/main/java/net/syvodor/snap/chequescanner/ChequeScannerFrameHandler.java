/*
 * Runs cheque recognition on each camera preview frame and passes every result to the registered
 * result handlers. attach builds the handler and registers it with the camera view's preview
 * buffer, which then calls handleFrame. handleFrame stops early when disabled, throws when the SDK
 * license is inactive, and otherwise reports whether at least one result handler claimed the
 * result. The handler set is guarded by its own lock, and handleFrame is guarded by the instance
 * lock.
 */
package net.syvodor.snap.chequescanner;

import android.content.Context;

import io.gallero.chequescanner.model.Result;
import io.gallero.sap.SapManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import net.syvodor.snap.camera.PreviewBuffer;
import net.syvodor.snap.camera.GalleroCameraView;
import net.syvodor.snap.sap.SapManagerProvider2;
import net.syvodor.snap.util.log.Logger;
import net.syvodor.snap.util.log.LoggerProvider;

public class ChequeScannerFrameHandler implements PreviewBuffer.FrameHandler {

    public interface ResultHandler {
        boolean handleResult(Result chequeRecognizerResultInfo);
    }

    /**
     * A LinkedHashSet calls handlers in the order they were added, and adding the same handler
     * twice keeps only one entry.
     */
    private final Set<ResultHandler> handlers = new LinkedHashSet<>();

    private final Logger logger = LoggerProvider.getLogger();

    private ChequeScanner chequeScanner;

    private final SapManager sapManager;

    /**
     * This is volatile so that a setEnabled call from another thread is seen by the next
     * handleFrame without taking a lock.
     */
    private volatile boolean enabled = true;

    public ChequeScannerFrameHandler(Context appContext, ChequeScanner chequeScanner) {
        this.chequeScanner = chequeScanner;
        sapManager = SapManagerProvider2.getSapManager();
    }

    public static ChequeScannerFrameHandler attach(GalleroCameraView cameraView, ChequeScanner chequeScanner) {
        ChequeScannerFrameHandler frameHandler = new ChequeScannerFrameHandler(cameraView.getContext(), chequeScanner);
        cameraView.getPreviewBuffer().addFrameHandler(frameHandler);
        return frameHandler;
    }

    private boolean notifyHandlers(Result result) {
        synchronized (handlers) {
            boolean handled = false;
            // Iterating a copy lets a handler add or remove handlers from inside handleResult (the
            // lock is reentrant) without a ConcurrentModificationException. Using |= instead of ||
            // means every handler runs even after one has returned true.
            for (ResultHandler handler : new ArrayList<>(handlers)) {
                handled |= handler.handleResult(result);
            }
            return handled;
        }
    }

    public void addResultHandler(ResultHandler handler) {
        synchronized (handlers) {
            handlers.add(handler);
        }
    }

    @Override
    public synchronized boolean handleFrame(Frame frame) {
        logger.logMethod();
        if (!enabled) return false;
        // An inactive license surfaces as an unchecked exception thrown to the caller of
        // handleFrame, not as a false return.
        if (!sapManager.isLicenseActive()) {
            throw new RuntimeException("GalleroSDK: ERROR - GalleroSDK license is not valid or expired.");
        }

        Result chequeRecognizerResultInfo =
            chequeScanner.recognizeCheque(frame.frame, frame.width, frame.height, frame.frameOrientation);

        return notifyHandlers(chequeRecognizerResultInfo);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void removeResultHandler(ResultHandler handler) {
        synchronized (handlers) {
            handlers.remove(handler);
        }
    }

    public void setEnabled(boolean isEnabled) {
        this.enabled = isEnabled;
    }
}
