/*
 * Runs disability certificate recognition on each camera preview frame and passes every result to
 * the registered result handlers. attach creates the handler and adds it to the camera view's
 * preview buffer, which then calls handleFrame for frames. handleFrame returns false while
 * disabled, throws when the SDK license is inactive, and otherwise returns true if at least one
 * result handler reports the result as handled. The handler set is guarded by its own lock, and
 * handleFrame is guarded by the instance lock.
 */
package net.syvodor.snap.dcscanner;

import android.content.Context;

import io.gallero.dcscanner.model.DisabilityCertificateRecognizerResultInfo;
import io.gallero.sap.SapManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import net.syvodor.snap.camera.PreviewBuffer;
import net.syvodor.snap.camera.GalleroCameraView;
import net.syvodor.snap.sap.SapManagerProvider2;
import net.syvodor.snap.util.log.Logger;
import net.syvodor.snap.util.log.LoggerProvider;

public class DCScannerFrameHandler implements PreviewBuffer.FrameHandler {

    public interface ResultHandler {
        boolean handleResult(DisabilityCertificateRecognizerResultInfo resultInfo);
    }

    /**
     * Insertion order decides the order in which handlers are notified, and a handler added twice
     * is stored once.
     */
    private final Set<ResultHandler> handlers = new LinkedHashSet<>();

    private final Logger logger = LoggerProvider.getLogger();

    private DCScanner dcScanner;

    private final SapManager sapManager;

    /**
     * This is volatile so that toggling from another thread takes effect on the next frame without
     * synchronization.
     */
    private volatile boolean enabled = true;

    public DCScannerFrameHandler(Context context, DCScanner dcScanner) {
        this.dcScanner = dcScanner;
        sapManager = SapManagerProvider2.getSapManager();
    }

    public static DCScannerFrameHandler attach(GalleroCameraView cameraView, DCScanner dcScanner) {
        DCScannerFrameHandler frameHandler = new DCScannerFrameHandler(cameraView.getContext(), dcScanner);
        cameraView.getPreviewBuffer().addFrameHandler(frameHandler);
        return frameHandler;
    }

    private boolean notifyHandlers(DisabilityCertificateRecognizerResultInfo result) {
        synchronized (handlers) {
            boolean handled = false;
            // The loop walks a snapshot, so handlers may remove themselves or others while being
            // notified. The |= operator makes sure every handler is called, not just those before
            // the first true.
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
        // The license check runs before recognition on every enabled frame. Failure is thrown as
        // an unchecked exception instead of being returned as false.
        if (!sapManager.isLicenseActive()) {
            throw new RuntimeException("GalleroSDK: ERROR - GalleroSDK license is not valid or expired.");
        }

        DisabilityCertificateRecognizerResultInfo resultInfo =
            dcScanner.recognizeDC(frame.frame, frame.width, frame.height, frame.frameOrientation);

        return notifyHandlers(resultInfo);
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
