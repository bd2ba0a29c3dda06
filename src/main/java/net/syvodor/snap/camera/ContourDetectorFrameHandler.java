/*
 * Runs document contour detection on each camera preview frame and hands the outcome to the
 * registered result handlers. For each frame, while enabled, it checks the license and gives the
 * detector the required page ratios and the visible rect of interest, both turned into the frame's
 * own orientation. It then detects, and an OK-type result is checked again against the finder rect
 * to mark the page as off centre or too small. The status, polygon and score go into a
 * DetectedFrame, which is sent to every handler in registration order; the frame counts as handled
 * if any handler returns true. Frame handling and the two score setters share this object's
 * monitor, so detector settings never change during a detection, while the handler set has a lock
 * of its own.
 */
package net.syvodor.snap.camera;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import io.gallero.sap.SapManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.syvodor.snap.R;
import net.syvodor.snap.lib.detector.ContourDetector;
import net.syvodor.snap.lib.detector.DetectionResult;
import net.syvodor.snap.lib.detector.PageAspectRatio;
import net.syvodor.snap.sap.SapManagerProvider2;
import net.syvodor.snap.util.log.Logger;
import net.syvodor.snap.util.log.LoggerProvider;
import net.syvodor.snap.util.snap.PolygonHelper;

/**
 * Frame handler based on document contour detection (detects page/edges/etc.).
 */
public class ContourDetectorFrameHandler implements PreviewBuffer.FrameHandler {

    /**
     * Result handlers in registration order; a handler added twice is kept once. Every access
     * locks on the set itself.
     */
    private final Set<ResultHandler> handlers = new LinkedHashSet<>();
    /**
     * Owned by this handler; detection and every setting change made here run under this object's
     * monitor.
     */
    private final ContourDetector contourDetector;
    protected final SapManager sapManager;
    /**
     * Volatile so a setEnabled call from another thread is seen by the next handleFrame without
     * taking its lock.
     */
    protected volatile boolean enabled = true;

    private final Logger logger = LoggerProvider.getLogger();
    /**
     * Page ratios in upright page terms; null or empty means none are required. Kept by reference
     * and read on every frame.
     */
    private List<PageAspectRatio> requiredPageAspectRatios = null;
    /**
     * Pixel tolerances read from dimension resources, compared with rect edges in upright frame
     * pixels.
     */
    private final int finderInnerThresholdPx;
    private final int finderOuterThresholdPx;

    /**
     * Builds a handler from the view's context and registers it on the view's preview buffer; it
     * reports nothing until result handlers are added.
     */
    public static ContourDetectorFrameHandler attach(GalleroCameraView view) {
        ContourDetectorFrameHandler handler = new ContourDetectorFrameHandler(view.getContext());
        view.getPreviewBuffer().addFrameHandler(handler);
        return handler;
    }

    public void addResultHandler(ResultHandler handler) {
        synchronized (handlers) {
            handlers.add(handler);
        }
    }

    /**
     * True when any edge of the detected rect lies more than the inner threshold inside the finder
     * rect, i.e. the page does not fill the finder.
     */
    private boolean checkInnerThreshold(final Rect finderRect, final Rect detectedRect) {
        // Example with a threshold of 20: finder left 100 and detected left 130 give 30 > 20, so
        // this is true even if every other edge is in range.
        return detectedRect.left - finderRect.left > this.finderInnerThresholdPx || detectedRect.top - finderRect.top > this.finderInnerThresholdPx || finderRect.bottom - detectedRect.bottom > this.finderInnerThresholdPx || finderRect.right - detectedRect.right > this.finderInnerThresholdPx;
    }

    /**
     * True when any edge of the detected rect sticks out past the finder rect by more than the
     * outer threshold.
     */
    private boolean checkOuterThreshold(final Rect finderRect, final Rect detectedRect) {
        // Example with a threshold of 20: finder top 100 and detected top 70 give 30 > 20, so this
        // is true.
        return finderRect.left - detectedRect.left > this.finderOuterThresholdPx || finderRect.top - detectedRect.top > this.finderOuterThresholdPx || detectedRect.bottom - finderRect.bottom > this.finderOuterThresholdPx || detectedRect.right - finderRect.right > this.finderOuterThresholdPx;
    }

    /**
     * Refines an OK-type result by comparing the page's bounding corners with the finder rect. Any
     * other result, and any frame without a usable finder rect, is returned unchanged.
     */
    private DetectionResult detectOffCenter(final Frame frame, DetectionResult detectionResult, final List<PointF> polygon) {
        final Rect finderRect = frame.finderRect;
        if (finderRect == null) {
            return detectionResult;
        }
        if (finderRect.isEmpty()) {
            return detectionResult;
        }
        // Only the OK family is refined; any other result returns here before the polygon is read.
        if (detectionResult != DetectionResult.OK && detectionResult != DetectionResult.OK_BUT_BAD_ASPECT_RATIO && detectionResult != DetectionResult.OK_BUT_TOO_SMALL && detectionResult != DetectionResult.OK_BUT_BAD_ANGLES) {
            return detectionResult;
        }
        // The polygon holds 0..1 coordinates in frame orientation; it is turned upright because
        // the comparison treats the finder rect as upright frame pixels.
        final List<PointF> rotatedPolygon = PolygonHelper.rotatePolygon(polygon, frame.frameOrientation);
        int upright;
        // Orientations 0 and 180 keep the frame's width and height, while 90 and 270 swap them.
        // Example: a 1920x1080 frame at 90 becomes 1080 wide and 1920 tall.
        if (frame.frameOrientation % 180 == 0) {
            upright = 1;
        } else {
            upright = 0;
        }
        int uprightWidth;
        if (upright != 0) {
            uprightWidth = frame.width;
        } else {
            uprightWidth = frame.height;
        }
        int uprightHeight;
        if (upright != 0) {
            uprightHeight = frame.height;
        } else {
            uprightHeight = frame.width;
        }
        final float x = uprightWidth;
        final float y = uprightHeight;
        // Points 0 and 2 serve as the left-top and right-bottom corners, and the int casts
        // truncate. Example: in a 1080x1920 upright frame, (0.25, 0.125) and (0.75, 0.875) give
        // the rect (270, 240, 810, 1680).
        final Rect detectedRect = new Rect((int)(rotatedPolygon.get(0).x * x), (int)(rotatedPolygon.get(0).y * y), (int)(rotatedPolygon.get(2).x * x), (int)(rotatedPolygon.get(2).y * y));
        // The outer check runs first and wins: a page sticking out past the finder becomes off
        // centre even if it was also too small or had bad angles.
        if (this.checkOuterThreshold(frame.finderRect, detectedRect)) {
            detectionResult = DetectionResult.OK_OFF_CENTER;
        }
        else if (this.requiredPageAspectRatios != null && !this.requiredPageAspectRatios.isEmpty()) {
            // The too-small check runs only when page ratios are required; otherwise a page well
            // inside the finder keeps its result.
            if (this.checkInnerThreshold(frame.finderRect, detectedRect)) {
                detectionResult = DetectionResult.OK_BUT_TOO_SMALL;
            }
        }
        // If neither check fires, the detector's own result, for example OK_BUT_BAD_ANGLES, is
        // kept.
        return detectionResult;
    }

    /**
     * Runs on every frame and gives the detector a fresh list of the required ratios in the
     * frame's orientation. With null or empty ratios, the detector keeps whatever it was last
     * given.
     */
    private void fixRequiredAspectRatios(final int frameOrientation) {
        if (this.requiredPageAspectRatios != null && !this.requiredPageAspectRatios.isEmpty()) {
            final List<PageAspectRatio> frameRatios = new ArrayList<>();
            for (final PageAspectRatio pageAspectRatio : this.requiredPageAspectRatios) {
                boolean upright = false;
                if (frameOrientation % 180 == 0) {
                    upright = true;
                }
                PageAspectRatio frameRatio;
                if (upright) {
                    frameRatio = new PageAspectRatio(pageAspectRatio.width, pageAspectRatio.height);
                }
                else {
                    // Sideways frames swap the sides. Example: a ratio of width 210 and height 297
                    // at orientation 90 is passed as width 297 and height 210.
                    frameRatio = new PageAspectRatio(pageAspectRatio.height, pageAspectRatio.width);
                }
                frameRatios.add(frameRatio);
            }
            this.contourDetector.setRequiredAspectRatios(frameRatios);
        }
    }

    /**
     * Rotates a copy of the 0..1 rect of interest about its centre (0.5, 0.5), so the frame's
     * visibleRect, which the other handlers of the frame see too, stays as it is. Example:
     * (0,0,0.5,1) rotated by 90 becomes (0,0,1,0.5). With null, the detector keeps its previous rect.
     */
    private void setRectOfInterest(final int frameOrientation, final RectF visibleRect) {
        if (visibleRect != null) {
            final Matrix matrix = new Matrix();
            matrix.setRotate(frameOrientation, 0.5f, 0.5f);
            final RectF rotated = new RectF(visibleRect);
            matrix.mapRect(rotated);
            this.contourDetector.setRectOfInterest(rotated);
        }
    }

    /**
     * Each handler gets its own detector. The two finder thresholds are read only once, here.
     */
    public ContourDetectorFrameHandler(Context context) {
        this.contourDetector = new ContourDetector();
        this.sapManager = SapManagerProvider2.getSapManager();
        this.finderInnerThresholdPx = context.getResources().getDimensionPixelSize(R.dimen.default_finder_inner_threshold);
        this.finderOuterThresholdPx = context.getResources().getDimensionPixelSize(R.dimen.default_finder_outer_threshold);
    }

    /**
     * Synchronized so the score setters cannot change the detector during a detection. Returns
     * false when disabled, otherwise true if any result handler returned true. An inactive license
     * throws instead of being reported.
     */
    @Override
    public synchronized boolean handleFrame(Frame frame) {
        logger.logMethod();

        boolean result = false;

        if (enabled) {
            if (!this.sapManager.isLicenseActive()) {
                throw new RuntimeException("GalleroSDK: ERROR - GalleroSDK license is not valid or expired.");
            }

            // Both settings reach the detector before detect, so this frame is judged with them.
            fixRequiredAspectRatios(frame.frameOrientation);
            setRectOfInterest(frame.frameOrientation, frame.visibleRect);

            DetectionResult status = contourDetector.detect(
                    frame.frame,
                    frame.width,
                    frame.height
            );

            // Read after detect, so it belongs to this frame.
            List<PointF> polygon = contourDetector.getPolygonF();

            // post processing: check if document is detected off center
            status = detectOffCenter(frame, status, polygon);

            // The ratio list goes in as the caller set it, in upright terms, not in frame
            // orientation.
            DetectedFrame detectedFrame = new DetectedFrame(
                    status,
                    polygon,
                    frame.frameOrientation,
                    frame.width,
                    frame.height,
                    contourDetector.getDetectionScore(),
                    frame.finderRect,
                    requiredPageAspectRatios
            );
            result = notifyHandlers(detectedFrame);
        }

        return result;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Every handler is called even after one returns true, since |= does not short-circuit.
     * Handlers run over a copy of the set while it is locked, so a handler may add or remove a
     * handler from inside handleResult.
     */
    protected boolean notifyHandlers(DetectedFrame result) {
        boolean isHandled = false;
        synchronized (handlers) {
            for (ResultHandler handler : new ArrayList<>(handlers)) {
                isHandled |= handler.handleResult(result);
            }
        }
        return isHandled;
    }

    public void removeResultHandler(ResultHandler handler) {
        synchronized (handlers) {
            handlers.remove(handler);
        }
    }

    /**
     * Accepts 0 to 100 inclusive and throws otherwise. It shares the monitor with handleFrame, so
     * a new value takes effect between frames.
     */
    public final synchronized void setAcceptedAngleScore(double acceptedAngleScore) {
        if (acceptedAngleScore < 0.0 || acceptedAngleScore > 100.0) {
            throw new IllegalArgumentException("Invalid acceptedAngleScore value.");
        }
        this.contourDetector.setAcceptedAngleScore(acceptedAngleScore);
    }

    /**
     * Same range and locking as the angle score.
     */
    public final synchronized void setAcceptedSizeScore(double acceptedSizeScore) {
        if (acceptedSizeScore < 0.0 || acceptedSizeScore > 100.0) {
            throw new IllegalArgumentException("Invalid acceptedSizeScore value.");
        }
        this.contourDetector.setAcceptedSizeScore(acceptedSizeScore);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Not locked; the list is stored by reference and used from the next frame on, both by the
     * detector and by the too-small check.
     */
    public final void setRequiredAspectRatios(final List<PageAspectRatio> requiredPageAspectRatios) {
        this.requiredPageAspectRatios = requiredPageAspectRatios;
    }

    /**
     * Outcome of one frame as handed to result handlers; all fields are final. errorCode is
     * NO_ERROR for real detections and ERROR_LICENSE_INVALID for license failures.
     */
    public static class DetectedFrame {
        public static final int NO_ERROR = -1;
        public static final int ERROR_LICENSE_INVALID = 1;
        public final DetectionResult detectionResult;
        public final int frameOrientation;
        public final int frameWidth;
        public final int frameHeight;
        public final List<PointF> polygon;
        public final double detectionScore;
        public final int errorCode;
        public final Rect finderRect;
        public final List<PageAspectRatio> requiredPageAspectRatios;

        /**
         * Leaves the score at 0 and the finder rect and ratios null.
         */
        @Deprecated
        public DetectedFrame(DetectionResult detectionResult, List<PointF> polygon,
                             int frameOrientation, int frameWidth, int frameHeight) {
            this.detectionResult = detectionResult;
            this.frameOrientation = frameOrientation;
            this.frameWidth = frameWidth;
            this.frameHeight = frameHeight;
            // A read-only view over the given list, so the list must not be null, and later
            // changes to it still show through.
            this.polygon = Collections.unmodifiableList(polygon);
            this.detectionScore = 0.0;
            this.errorCode = NO_ERROR;
            this.finderRect = null;
            this.requiredPageAspectRatios = null;
        }

        public DetectedFrame(DetectionResult detectionResult, List<PointF> polygon,
                             int frameOrientation, int frameWidth, int frameHeight, double detectionScore,
                             Rect finderRect, List<PageAspectRatio> requiredPageAspectRatios) {
            this.detectionResult = detectionResult;
            this.frameOrientation = frameOrientation;
            this.frameWidth = frameWidth;
            this.frameHeight = frameHeight;
            this.polygon = Collections.unmodifiableList(polygon);
            this.detectionScore = detectionScore;
            this.errorCode = NO_ERROR;
            this.finderRect = finderRect;
            this.requiredPageAspectRatios = requiredPageAspectRatios;
        }

        /**
         * An error frame reads as nothing detected, with an empty polygon and zero sizes, so
         * errorCode alone tells it apart from a plain miss.
         */
        public DetectedFrame(final int errorCode) {
            this.detectionResult = DetectionResult.ERROR_NOTHING_DETECTED;
            this.frameOrientation = 0;
            this.frameWidth = 0;
            this.frameHeight = 0;
            this.polygon = Collections.emptyList();
            this.detectionScore = 0.0;
            this.errorCode = errorCode;
            this.finderRect = null;
            this.requiredPageAspectRatios = null;
        }
    }

    /**
     * Called on the thread running handleFrame, while the frame handler's monitor and the handler
     * set are both locked; returning true marks the frame as handled.
     */
    public interface ResultHandler {
        boolean handleResult(DetectedFrame result);
    }
}
