/*
 * Scans camera preview frames for barcodes and passes each decode result to the registered result
 * handlers. handleFrame runs the detector on the whole frame, or only on the finder rectangle when
 * one is set. After a successful decode it clears intervalEnabled and schedules an
 * IntervalEnableTask after the detection interval. Handlers live in an insertion-ordered set
 * guarded by its own lock, while handleFrame itself is synchronized on the instance, and a licence
 * check runs before every decode.
 */
package net.syvodor.snap.camera;

import android.content.Context;
import android.graphics.Rect;

import com.google.zxing.Result;

import io.gallero.sap.SapManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

import net.syvodor.snap.GalleroSDK;
import net.syvodor.snap.camera.barcode.GalleroBarcodeDetector;
import net.syvodor.snap.sap.SapManagerProvider2;
import net.syvodor.snap.util.log.Logger;
import net.syvodor.snap.util.log.LoggerProvider;

@Deprecated
public class BarcodeDetectorFrameHandler implements PreviewBuffer.FrameHandler {

  private final static int DEFAULT_BARCODE_DETECTION_INTERVAL_IN_MS = 10000;
  
  public interface ResultHandler {
    boolean handleResult(Result barcode);
  }

  private final GalleroBarcodeDetector barcodeDetector;

  private final SapManager sapManager;

  /**
   * A LinkedHashSet, so a handler added twice is notified once, in the order it was first added.
   */
  private final Set<ResultHandler> handlers = new LinkedHashSet<>();

  private final Logger logger = LoggerProvider.getLogger();

  private volatile boolean enabled = true;

  /**
   * Cleared after each successful decode; setDetectionInterval sets it back to true at once.
   */
  AtomicBoolean intervalEnabled = new AtomicBoolean(true);
  private long detectionIntervalInMs = DEFAULT_BARCODE_DETECTION_INTERVAL_IN_MS;
  /**
   * A daemon timer, so its thread doesn't keep the process alive.
   */
  private final Timer timer = new Timer(true);

  public BarcodeDetectorFrameHandler(Context context, GalleroSDK galleroSDK) {
    barcodeDetector = galleroSDK.barcodeDetector();
    sapManager = SapManagerProvider2.getSapManager();
  }

  /**
   * Automatically attaches a new BarcodeDetectorFrameHandler to the given {@link GalleroCameraView}.
   *
   * @param cameraView A GalleroCameraView to attach to.
   * @return the newly created BarcodeDetectorFrameHandler that has been attached to the view.
   */
  public static BarcodeDetectorFrameHandler attach(GalleroCameraView cameraView, GalleroSDK galleroSDK) {
    BarcodeDetectorFrameHandler barcodeDetectorFrameHandler = new BarcodeDetectorFrameHandler(cameraView.getContext(), galleroSDK);
    cameraView.getPreviewBuffer().addFrameHandler(barcodeDetectorFrameHandler);
    return barcodeDetectorFrameHandler;
  }

  private boolean notifyHandlers(Result barcode) {
    boolean result = false;

    synchronized (handlers) {
      // Iterating over a copy lets a handler add or remove handlers from inside handleResult on
      // the same thread, since the lock is reentrant, without changing the set mid-loop.
      for (ResultHandler handler : new ArrayList<>(handlers)) {
        // With |= every handler is called even after one returned true; the result is true if any
        // handler returned true.
        result |= handler.handleResult(barcode);
      }
    }
    return result;
  }

  @Override
  public synchronized boolean handleFrame(final Frame frame) {
    logger.logMethod();

    if (!enabled || !intervalEnabled.get())
      return false;

    Result barcode;

    // Checked after the enabled test, so frames skipped while disabled or paused never throw.
    if (!sapManager.isLicenseActive()) {
      throw new RuntimeException("GalleroSDK: ERROR - GalleroSDK license is not valid or expired.");
    }

    Rect finderRect = frame.finderRect;
    if (finderRect == null) {
      barcode = barcodeDetector.decodeWithState(frame.frame, frame.width, frame.height, frame.frameOrientation);
    } else {
      barcode = barcodeDetector.decodeWithState(frame.frame, frame.width, frame.height, frame.frameOrientation, finderRect);
    }

    // Only a non-null decode pauses detection; a frame with no barcode leaves the interval
    // untouched.
    if (barcode != null) {
      intervalEnabled.set(false);
      timer.schedule(new IntervalEnableTask(this), detectionIntervalInMs);
    }

    // Handlers are called with null as well when nothing was decoded.
    return notifyHandlers(barcode);
  }

  public void addResultHandler(ResultHandler handler) {
    synchronized (handlers) {
      handlers.add(handler);
    }
  }

  public void removeResultHandler(ResultHandler handler) {
    synchronized (handlers) {
      handlers.remove(handler);
    }
  }

  public boolean isEnabled() {
    return this.enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * The new interval applies to the next schedule; a task already scheduled keeps its old delay,
   * while detection resumes at once.
   */
  public void setDetectionInterval(long detectionIntervalInMs) {
    this.detectionIntervalInMs = detectionIntervalInMs;
    this.intervalEnabled.set(true);
  }
}
