/*
 * Adapts the camera library's SimpleCameraHost: it picks preview and picture sizes, forces NV21
 * preview frames, reports still-only use and hands each captured image to registered
 * PictureCallbacks. Setters store sizes, preview mode and shutter and autofocus switches, and the
 * overridden callbacks read them when the library calls. When no size is set, the picture size
 * falls back to the largest supported picture size and the preview size to a preview size with the
 * same aspect ratio.
 */
package net.syvodor.snap.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;

import com.commonsware.cwac.camera.CameraHost;
import com.commonsware.cwac.camera.PictureTransaction;
import com.commonsware.cwac.camera.SimpleCameraHost;

import java.util.LinkedHashSet;
import java.util.Set;

import net.syvodor.snap.util.log.Logger;
import net.syvodor.snap.util.log.LoggerProvider;
import net.syvodor.snap.util.snap.Utils;

class CustomCameraHost extends SimpleCameraHost {

    /**
     * Insertion-ordered and duplicate-free, so each registered callback gets each image once, in
     * registration order; all access locks on this set.
     */
    private final Set<PictureCallback> pictureCallbacks = new LinkedHashSet<>();
    private final Logger logger = LoggerProvider.getLogger();

    private boolean autoFocusEnabled = true;
    private boolean shutterEnabled = true;
    private CameraPreviewMode previewMode = CameraPreviewMode.FILL_IN;

    private Camera.Size cachedPreviewSize;
    private Camera.Size cachedPictureSize;
    private Context context;

    public CustomCameraHost(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Used only when no preview size is set; display sizes and orientation don't affect it.
     * Example: a largest picture of 4000x3000 gives ratio 1.333, so the largest preview size with
     * that ratio is returned.
     */
    protected Camera.Size getFallbackPreviewSize(int displayWidth, int displayHeight,
                                                 int deviceOrientation,
                                                 Camera.Parameters parameters) {
        logger.logMethod();
        Camera.Size size = Utils.getLargestPictureSize(parameters);
        return Utils.getLargestSizeWithAspectRatioMatch(parameters.getSupportedPreviewSizes(), (double) size.width / size.height);
    }

    @Override
    public Camera.Parameters adjustPreviewParameters(Camera.Parameters params) {
        logger.logMethod();
        // Superclass adjustments run first so the NV21 format set next always overrides any format
        // they chose.
        super.adjustPreviewParameters(params);
        params.setPreviewFormat(ImageFormat.NV21);
        return params;
    }

    public void removePictureCallback(PictureCallback callback) {
        logger.logMethod();
        synchronized (pictureCallbacks) {
            pictureCallbacks.remove(callback);
        }
    }

    @Override
    public Camera.Size getPictureSize(PictureTransaction xact, Camera.Parameters parameters) {
        logger.logMethod();
        // Read once so the null check and the return see the same value if setPictureSize runs on
        // another thread.
        Camera.Size pictureSize = cachedPictureSize;
        return pictureSize == null ? Utils.getLargestPictureSize(parameters) : pictureSize;
    }

    @Override
    public final Camera.Size getPreviewSize(int displayWidth, int displayHeight,
                                            int deviceOrientation,
                                            Camera.Parameters parameters) {
        logger.logMethod();
        Camera.Size previewSize = cachedPreviewSize;
        return previewSize == null ?
                getFallbackPreviewSize(displayWidth, displayHeight, deviceOrientation, parameters) :
                previewSize;

    }

    @Override
    public CameraHost.RecordingHint getRecordingHint() {
        return CameraHost.RecordingHint.STILL_ONLY;
    }

    @Override
    public Camera.ShutterCallback getShutterCallback() {
        // When shutterEnabled is false null is returned, so the camera gets no shutter callback.
        Camera.ShutterCallback shutterCallback = new SilentShutterCallback(this);
        return shutterEnabled ? shutterCallback : null;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // With autofocus disabled the result is dropped and the superclass never sees it.
        if (autoFocusEnabled) {
            super.onAutoFocus(success, camera);
        }
    }

    @Override
    public void saveImage(PictureTransaction xact, byte[] image, int rotation) {
        logger.logMethod();
        // The lock is held while callbacks run, so a callback must not add or remove callbacks
        // from this thread; changing the set mid-iteration throws ConcurrentModificationException.
        synchronized (pictureCallbacks) {
            for (PictureCallback callback : pictureCallbacks) {
                callback.onPictureTaken(image, rotation);
            }
        }
    }

    @Override
    public boolean useFullBleedPreview() {
        // A null previewMode throws NullPointerException here; any value other than FIT_IN gives a
        // full-bleed preview.
        switch (previewMode) {
            case FILL_IN:
                return true;

            case FIT_IN:
                return false;

            default:
                return true;
        }
    }

    public void addPictureCallback(PictureCallback callback) {
        logger.logMethod();

        if (callback == null) throw new NullPointerException();

        synchronized (pictureCallbacks) {
            pictureCallbacks.add(callback);
        }
    }

    public void setPreviewSize(Camera.Size size) {
        this.cachedPreviewSize = size;
    }

    public void setShutterEnabled(boolean shutterEnabled) {
        this.shutterEnabled = shutterEnabled;
    }

    public void setPictureSize(Camera.Size size) {
        this.cachedPictureSize = size;
    }

    public void setAutoFocusEnabled(boolean autoFocusEnabled) {
        this.autoFocusEnabled = autoFocusEnabled;
    }

    public void setPreviewMode(CameraPreviewMode previewMode) {
        this.previewMode = previewMode;
    }

    public CameraPreviewMode getPreviewMode() {
        return previewMode;
    }

}
