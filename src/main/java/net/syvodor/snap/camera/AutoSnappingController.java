package net.syvodor.snap.camera;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import net.syvodor.snap.camera.sensor.SignificantMoveCatcher;
import net.syvodor.snap.camera.sensor.SignificantMoveListener;
import net.syvodor.snap.lib.detector.DetectionResult;
import net.syvodor.snap.util.log.Logger;
import net.syvodor.snap.util.log.LoggerProvider;

/**
 * Decides when to auto-shoot. Contour results must be OK, spaced by the capture interval, and no
 * shot is taken shortly after a significant device move.
 */
public class AutoSnappingController {

    private final static long DEFAULT_CAPTURE_INTERVAL_MS = 1000;
    /**
     * 4000 - 1000 = 3000 ms; setSensitivity maps 0 to 3000 ms and 1 to 0 ms.
     */
    private final static long MAXIMUM_CAPTURE_INTERVAL = 4000 - DEFAULT_CAPTURE_INTERVAL_MS;

    protected final GalleroCameraView cameraView;

    protected final AtomicLong captureInterval = new AtomicLong(DEFAULT_CAPTURE_INTERVAL_MS);
    protected final Logger logger = LoggerProvider.getLogger();
    protected final SignificantMoveCatcher significantMoveCatcher;
    protected final SignificantMoveListener significantMoveListener;
    /**
     * 0 means no capture has been recorded since the last resume; onPause resets it.
     */
    protected long lastCapture = 0;
    long lastSignificantMove = 0;
    /**
     * True only between onResume and onPause; every shooting path checks it.
     */
    protected AtomicBoolean capturing = new AtomicBoolean(false);
    protected boolean ignoreBadAspectRatio = false;

    protected final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    boolean isAutoSnapEnabled = true;

    /**
     * Keeps at most one autosnappingShoot queued. It is cleared on picture taken, on cancel, on
     * pause, on a significant move and when a shot is skipped right after a move.
     */
    AtomicBoolean isAutosnappingShooting = new AtomicBoolean(false);

    AutoSnappingCallback autoSnappingCallback = AutoSnappingCallback.NULL;

    private final static int DELAY_AFTER_MOVE_MS = 2000;

    private class TakePictureResetCallback implements CameraTakePictureCallback {
        @Override
        public void onTakePictureRequested() {
        }

        @Override
        public void onTakePictureCancelled() {
            // Passing null removes every pending runnable on this handler, including queued shoot
            // requests.
            mainThreadHandler.removeCallbacksAndMessages(null);
            isAutosnappingShooting.set(false);
        }
    }

    private class CameraStateListener implements CameraStateCallback {

        @Override
        public void onResume() {
            capturing.set(true);
            significantMoveCatcher.registerSignificantMoveListener(significantMoveListener);
        }

        @Override
        public void onPause() {
            significantMoveCatcher.unregisterSignificantMoveListener(significantMoveListener);
            isAutosnappingShooting.set(false);
            capturing.set(false);
            // After a resume, the first OK frame only records a time and does not trigger a shot.
            lastCapture = 0;
        }
    }

    private class PictureTakenListener implements PictureCallback {
        @Override
        public void onPictureTaken(byte[] data, int orientation) {
            // drop pending shoot requests
            mainThreadHandler.removeCallbacksAndMessages(null);
            isAutosnappingShooting.set(false);
        }
    }

    class ContourResultHandler implements ContourDetectorFrameHandler.ResultHandler {
        final AutoSnappingController autoSnappingController = AutoSnappingController.this;

        @Override
        public boolean handleResult(ContourDetectorFrameHandler.DetectedFrame detectedFrame) {
            logger.logMethod();
            final DetectionResult result = detectedFrame.detectionResult;
            // && binds tighter than ||: OK always counts, and OK_BUT_BAD_ASPECT_RATIO counts only
            // when ignoreBadAspectRatio is set.
            final boolean ok = result == DetectionResult.OK
                    || ignoreBadAspectRatio
                    && result == DetectionResult.OK_BUT_BAD_ASPECT_RATIO;
            final long now = SystemClock.elapsedRealtime();
            if (ok) {
                // Strictly greater, so with a 0 ms interval any later frame qualifies.
                if (capturing.get()
                        && now - lastCapture > captureInterval.get()) {
                    // postCapture only if we had some previous capture time
                    if (lastCapture != 0) {
                        postCapture();
                    }
                    // The time is read again rather than reusing now.
                    lastCapture = SystemClock.elapsedRealtime();
                }
            }
            return false;
        }

        private void postCapture() {
            // Posted to the main looper, so it runs on the UI thread, not on the frame thread.
            mainThreadHandler.post(new DetectionOkRunnable(this));
        }
    }

    protected class SignificantMoveListenerImpl implements SignificantMoveListener {
        @Override
        public void onSignificantMove() {
            // The time is recorded even when no shot is pending, so autosnappingShoot can hold off
            // for DELAY_AFTER_MOVE_MS.
            lastSignificantMove = SystemClock.elapsedRealtime();
            if (capturing.get()) {
                if (isAutosnappingShooting.get()) {
                    cameraView.continuousFocus();

                    // drop pending shoot requests
                    mainThreadHandler.removeCallbacksAndMessages(null);
                    isAutosnappingShooting.set(false);
                }
            }
        }

        @Override
        public float getSignificantMoveThreshold() {
            return 0.6f;
        }
    }

    private final Runnable autosnappingShoot = new Runnable() {
        @Override
        public void run() {
            // Checked again because this runs later on the main thread, possibly after onPause.
            if (capturing.get()) {
                // skip shooting shortly after a significant device move
                boolean itsTooSoonAfterSignificantMove =
                        SystemClock.elapsedRealtime()
                                - lastSignificantMove
                                < DELAY_AFTER_MOVE_MS;
                if (!itsTooSoonAfterSignificantMove) {
                    // The callback can veto the shot by returning false.
                    if (autoSnappingCallback.onAutoSnapping()) {
                        cameraView.takePicture(true);
                    }
                } else {
                    // Nothing is queued any more, so a later OK result can shoot again.
                    isAutosnappingShooting.set(false);
                }
            }
        }
    };

    /**
     * Only this public constructor registers the controller's own result handler; the protected
     * one leaves that to the caller.
     */
    public AutoSnappingController(final GalleroCameraView view, final ContourDetectorFrameHandler contourDetectorFrameHandler) {
        // The cast selects the protected constructor overload.
        this(view, (PreviewBuffer.FrameHandler) contourDetectorFrameHandler);

        // add further result handler:
        contourDetectorFrameHandler.addResultHandler(new ContourResultHandler());
    }

    /**
     * Automatically attaches a AutoSnappingController to the given {@link GalleroCameraView}.
     *
     * @param view A GalleroCameraView to attach to.
     * @return the auto snapping controller that has been attached to the view.
     */
    public static AutoSnappingController attach(final GalleroCameraView view) {
        // Each call creates its own ContourDetectorFrameHandler.
        return attach(view, new ContourDetectorFrameHandler(view.getContext()));
    }

    /**
     * Automatically attaches a AutoSnappingController to the given {@link GalleroCameraView}.
     *
     * @param view A GalleroCameraView to attach to.
     * @return the auto snapping controller that has been attached to the view.
     */
    public static AutoSnappingController attach(GalleroCameraView view, ContourDetectorFrameHandler contourDetectorFrameHandler) {
        return new AutoSnappingController(view, contourDetectorFrameHandler);
    }

    public static interface AutoSnappingCallback {
        boolean onAutoSnapping();

        final static AutoSnappingCallback NULL = new NoAutoSnappingCallback();
    }

    protected AutoSnappingController(final GalleroCameraView cameraView, final PreviewBuffer.FrameHandler contourDetectorFrameHandler) {

        this.cameraView = cameraView;

        // Built from the application context, so the catcher holds no reference to the view's own
        // context.
        this.significantMoveCatcher = new SignificantMoveCatcher(cameraView.getContext().getApplicationContext());
        this.significantMoveListener = new SignificantMoveListenerImpl();


        cameraView.getPreviewBuffer().addFrameHandler(contourDetectorFrameHandler);
        cameraView.addPictureCallback(new PictureTakenListener());

        cameraView.addCameraStateCallback(new CameraStateListener());
        cameraView.addTakePictureCallback(new TakePictureResetCallback());
    }

    /**
     * @return if autosnap has auto shooting enabled
     */
    public boolean isEnabled() {
        return isAutoSnapEnabled;
    }

    /**
     * Handles the situation when document detection results are ok. Post to ui-handler, enqueue
     * shooting task
     */
    public void onDetectionOK() {
        // Later calls are ignored while a shoot request is pending, and all while disabled.
        if (isAutoSnapEnabled && !isAutosnappingShooting.get()) {
            isAutosnappingShooting.set(true);
            mainThreadHandler.post(autosnappingShoot);
        }
    }

    /**
     * Sets the callback be notified when it is time for auto-shooting.
     *
     * @param callback The callback to be notified, if callback is {@code null}
     *                 {@link AutoSnappingCallback#NULL} is used.
     */
    public void setAutoSnappingCallback(AutoSnappingCallback callback) {
        logger.logMethod();
        this.autoSnappingCallback = callback == null ? AutoSnappingCallback.NULL : callback;
    }

    /**
     * Enables or disables auto snapping.
     *
     * @param enabled set to <code>true</code> for enabling auto snapping.
     */
    public void setEnabled(boolean enabled) {
        this.isAutoSnapEnabled = enabled;
    }

    /**
     * Enables or disables ignoring of aspect ratio warning messages.
     */
    public void setIgnoreBadAspectRatio(boolean ignoreBadAspectRatio) {
        logger.logMethod();
        this.ignoreBadAspectRatio = ignoreBadAspectRatio;
    }

    /**
     * Sets the sensitivity for auto snapping between 0.0 and 1.0 - values in this range are
     * accepted, anything else will be brought into this range.
     * The higher the value the faster it will snap.
     *
     * @param sensitivity the sensitivity for auto snapping between 0.0 and 1.0.
     */
    public void setSensitivity(float sensitivity) {
        logger.logMethod();

        // Sensitivity is a value between [0..1]
        // where 1 is most sensitive and 0 is least sensitive
        // (that translates to longer capture intervals for 0)

        final float reverseSensitivity = 1.f - clamp(sensitivity);
        // The cast truncates toward zero.
        final long captureInterval = (long) (MAXIMUM_CAPTURE_INTERVAL * reverseSensitivity);

        this.captureInterval.set(captureInterval);
    }

    /**
     * NaN fails both comparisons and is returned unchanged; the cast in setSensitivity then turns
     * it into 0 ms.
     */
    private float clamp(final float sensitivity) {
        float result = sensitivity;
        if (result < 0f) {
            result = 0f;
        } else if (result > 1f) {
            result = 1f;
        }
        return result;
    }


}
