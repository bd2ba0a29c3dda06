/*
 * Ties one android.hardware.Camera to a layout-managed SurfaceView and a single-thread frame
 * dispatcher. A host must be set before onResume, since opening, sizing, layout, focus and capture
 * all call it without a null check. The preview starts only once both an open camera and a ready
 * surface exist, so onResume and surfaceChanged each try it and the later one succeeds.
 * takePicture clears the previewing flag, and the picture callback restarts the preview unless the
 * shot is single-shot. camera, previewSize and frameOrientation are set in onResume and onPause
 * and read by the dispatcher thread.
 */
package net.syvodor.snap.camera;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.commonsware.cwac.camera.PictureTransaction;

import io.gallero.sdk.ui.camera.IFinderView;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import net.syvodor.snap.util.log.Logger;
import net.syvodor.snap.util.log.LoggerProvider;

/**
 * The camera preview on android.hardware.Camera. onResume opens the back camera and sets it up
 * through the host; the preview runs in the SurfaceView child (child 0) once its surface is there,
 * sized to fill the view or fit in it as the host says. Each NV21 preview frame goes to the
 * PreviewBuffer's frame handlers on the FRAME_DISPATCHER thread, with the frame's rotation to
 * upright, the finder rect of a finder view beside this view (in upright frame pixels) and the
 * visible part of the frame (0..1, upright). Sibling finder views get the preview size and mode.
 */
public class CameraView extends ViewGroup implements SurfaceHolder.Callback {

    /**
     * How long the shutter overlay covers the preview, and how long a finished autofocus holds
     * before focus goes back to the camera's own mode.
     */
    private static final int HIDE_OVERLAY_DELAY_MS = 150;
    private static final int CANCEL_AUTOFOCUS_DELAY_MS = 3000;

    final Logger logger = LoggerProvider.getLogger();
    /**
     * Shutter overlay colour. At alpha 0 dispatchDraw skips it, and takePicture raises it to 255
     * to black out the preview.
     */
    final Paint overlayPaint = new Paint();
    /**
     * The preview's size on screen, in view pixels.
     */
    int previewWidth;
    /**
     * Both stay 0 until the first onLayout, and finderRect and visibleRect treat 0 as not laid out
     * yet.
     */
    int previewHeight;

    private final SurfaceView surfaceView;
    private final PreviewBuffer previewBuffer = new PreviewBuffer();
    private final FrameDispatcher frameDispatcher = new FrameDispatcher();

    /**
     * Used without null checks in onResume, onLayout, autofocus, capture and the picture-callback
     * methods, so it must be set before any of them.
     */
    private CustomCameraHost host;
    private AutofocusCallback autofocusCallback = new EmptyAutofocusCallback();
    private CameraOpenCallback cameraOpenCallback = CameraOpenCallback.NULL;

    /**
     * Volatile because the dispatcher thread reads it when handing a buffer back and must see the
     * null that onPause writes.
     */
    private volatile Camera camera;
    /**
     * Frame size in the sensor's orientation, not upright. Null until a camera has opened, and
     * kept after onPause.
     */
    private Camera.Size previewSize;
    /**
     * Clockwise degrees from sensor to screen, one of 0, 90, 180 or 270.
     */
    private int frameOrientation;
    /**
     * Set by surfaceChanged and cleared by surfaceDestroyed; onResume starts the preview only
     * while it is true.
     */
    private boolean surfaceReady = false;
    /**
     * Guards startPreview and stopPreview against double calls and gates autoFocus and
     * takePicture.
     */
    private boolean previewing = false;
    private boolean autoFocusOnTouch = false;
    /**
     * Remembered so a camera opened later gets the same setting.
     */
    private boolean shutterSound = true;

    public CameraView(Context context) {
        super(context);
        overlayPaint.setColor(Color.BLACK);
        overlayPaint.setAlpha(0);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView);
    }

    public void setCameraHost(CustomCameraHost host) {
        this.host = host;
    }

    public void setAutofocusCallback(AutofocusCallback autofocusCallback) {
        this.autofocusCallback = autofocusCallback;
    }

    public void setCameraOpenCallback(CameraOpenCallback cameraOpenCallback) {
        this.cameraOpenCallback = cameraOpenCallback;
    }

    public PreviewBuffer getPreviewBuffer() {
        return previewBuffer;
    }

    public void addPictureCallback(PictureCallback pictureCallback) {
        host.addPictureCallback(pictureCallback);
    }

    public void removePictureCallback(PictureCallback pictureCallback) {
        host.removePictureCallback(pictureCallback);
    }

    /**
     * Opens the first back camera, if the device has one and it is not open yet.
     */
    public void onResume() {
        logger.logMethod();
        // A second onResume without onPause keeps the open camera instead of opening it twice.
        if (camera != null) {
            return;
        }
        final Camera.CameraInfo info = new Camera.CameraInfo();
        // Takes the lowest-numbered back camera. With none, camera stays null and the method
        // returns before the open callback fires.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                camera = Camera.open(id);
                break;
            }
        }
        if (camera == null) {
            return;
        }
        // Adding 360 keeps the sum non-negative. Sensor 90 with display 0 gives 90, with display
        // 90 gives 0, and with display 270 gives (90 - 270 + 360) % 360 = 180.
        frameOrientation = (info.orientation - displayRotationDegrees() + 360) % 360;
        camera.setDisplayOrientation(frameOrientation);
        camera.enableShutterSound(shutterSound);
        Camera.Parameters parameters = camera.getParameters();
        // If this view has not been laid out yet, the host is given a width and height of 0.
        previewSize = host.getPreviewSize(getWidth(), getHeight(), frameOrientation, parameters);
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        // The host may rewrite the parameters after the preview size is set; only the object it
        // returns is applied.
        parameters = host.adjustPreviewParameters(parameters);
        camera.setParameters(parameters);
        // NV21 uses 12 bits per pixel, so a 1280x720 preview needs 1280 * 720 * 12 / 8 = 1,382,400
        // bytes. Multiplying first keeps the division exact.
        final byte[] buffer = new byte[previewSize.width * previewSize.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8];
        // Recorded so the dispatcher can tell, after a handler claims a frame, that the claimed
        // array is still the one the camera owns.
        frameDispatcher.currentBuffer.set(buffer);
        camera.setPreviewCallbackWithBuffer(frameDispatcher);
        // Only one buffer is queued, so the camera fills it once and drops further frames until a
        // buffer is handed back.
        camera.addCallbackBuffer(buffer);
        // previewSize changed, so a new layout resizes the surface and finder views learn the
        // upright size.
        requestLayout();
        notifyFinderViews();
        // Without a surface yet, surfaceChanged will start the preview later.
        if (surfaceReady) {
            startPreview();
        }
        cameraOpenCallback.onCameraOpened();
    }

    /**
     * Stops the preview and releases the camera.
     */
    public void onPause() {
        logger.logMethod();
        if (camera != null) {
            stopPreview();
            // Clearing the callback before release keeps frames from reaching the dispatcher once
            // the camera is gone. Nulling the field lets the next onResume reopen it.
            camera.setPreviewCallbackWithBuffer(null);
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            try {
                // Binding the holder on each start lets the preview resume on a recreated surface.
                // On failure the exception is logged and previewing stays false.
                camera.setPreviewDisplay(surfaceView.getHolder());
            } catch (IOException e) {
                logger.logException(e);
                return;
            }
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * Null while no camera is open.
     */
    public Camera.Parameters getCameraParameters() {
        // Each call returns a separate parameters object, and changes apply only once it is passed
        // to setCameraParameters.
        return camera != null ? camera.getParameters() : null;
    }

    public void setCameraParameters(Camera.Parameters parameters) {
        if (camera != null) {
            camera.setParameters(parameters);
        }
    }

    public void setFlashMode(String flashMode) {
        final Camera.Parameters parameters = getCameraParameters();
        if (parameters != null) {
            parameters.setFlashMode(flashMode);
            camera.setParameters(parameters);
        }
    }

    public void setShutterSound(boolean enabled) {
        shutterSound = enabled;
        if (camera != null) {
            camera.enableShutterSound(enabled);
        }
    }

    public void setAutoFocusOnTouch(boolean autoFocusOnTouch) {
        this.autoFocusOnTouch = autoFocusOnTouch;
    }

    /**
     * Focuses once; the host and then the autofocus callback hear when it is done.
     */
    public void autoFocus() {
        if (camera != null && previewing) {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera focusedCamera) {
                    // Host first, then the caller's callback, then a delayed cancel posted on this
                    // view.
                    host.onAutoFocus(success, focusedCamera);
                    autofocusCallback.onAutoFocusCompleted();
                    postDelayed(new CancelAutoFocusRunnable(CameraView.this), CANCEL_AUTOFOCUS_DELAY_MS);
                }
            });
        }
    }

    /**
     * Hands focus back to the camera's own focus mode.
     */
    public void cancelAutoFocus() {
        if (camera != null) {
            camera.cancelAutoFocus();
        }
    }

    public void continuousFocus() {
        final Camera.Parameters parameters = getCameraParameters();
        final List<String> focusModes = parameters != null ? parameters.getSupportedFocusModes() : null;
        // Acts only when the camera lists continuous-picture focus; otherwise, or with no camera,
        // nothing changes.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            // Cancelling first stops any running one-shot focus before the mode switch.
            camera.cancelAutoFocus();
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
    }

    /**
     * Takes a JPEG at the host's picture size and hands it to the host with its rotation to
     * upright. Throws IllegalStateException while no preview runs.
     */
    public void takePicture(final PictureTransaction xact) {
        if (camera == null || !previewing) {
            throw new IllegalStateException("The camera preview is not running.");
        }
        final Camera.Parameters parameters = camera.getParameters();
        final Camera.Size pictureSize = host.getPictureSize(xact, parameters);
        parameters.setPictureSize(pictureSize.width, pictureSize.height);
        // A null flash mode in the transaction leaves the camera's current one.
        if (xact.getFlashMode() != null) {
            parameters.setFlashMode(xact.getFlashMode());
        }
        camera.setParameters(parameters);
        // Black overlay as shutter feedback, redrawn now and hidden after 150 ms.
        overlayPaint.setAlpha(255);
        invalidate();
        postDelayed(new HideOverlayRunnable(this), HIDE_OVERLAY_DELAY_MS);
        // Capturing halts the camera preview, so the flag is cleared to let startPreview run again
        // afterwards.
        previewing = false;
        // Copied so the saved image carries the rotation in force when the shot was taken.
        final int rotation = frameOrientation;
        camera.takePicture(host.getShutterCallback(), null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera takenCamera) {
                // Restarting before saveImage brings the preview back without waiting for the
                // save; single-shot mode leaves it stopped for the caller.
                if (!xact.isSingleShotMode()) {
                    startPreview();
                }
                host.saveImage(xact, data, rotation);
            }
        });
    }

    public void lockToLandscape() {
        lockToLandscape(false);
    }

    public void lockToPortrait() {
        lockToPortrait(false);
    }

    public void lockToLandscape(boolean inverse) {
        requestOrientation(inverse ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public void lockToPortrait(boolean inverse) {
        requestOrientation(inverse ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void unlockOrientation() {
        requestOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    private void requestOrientation(int orientation) {
        // Only an Activity context can set the orientation; with any other context the request is
        // dropped.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(orientation);
        }
    }

    void addPreviewCallbackBuffer(byte[] buffer) {
        // Runs on the dispatcher thread. After onPause nulls the camera, the buffer is simply not
        // given back.
        if (camera != null) {
            camera.addCallbackBuffer(buffer);
        }
    }

    private int displayRotationDegrees() {
        final WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The preview size turned upright, as it shows on screen.
     */
    private int uprightPreviewWidth() {
        // A 1280x720 preview at 90 degrees shows upright as 720x1280.
        return frameOrientation % 180 == 0 ? previewSize.width : previewSize.height;
    }

    private int uprightPreviewHeight() {
        return frameOrientation % 180 == 0 ? previewSize.height : previewSize.width;
    }

    private void notifyFinderViews() {
        if (getParent() instanceof ViewGroup) {
            final ViewGroup parent = (ViewGroup) getParent();
            for (int i = 0; i < parent.getChildCount(); i++) {
                // Every IFinderView among the parent's children gets the upright size and the
                // host's preview mode.
                if (parent.getChildAt(i) instanceof IFinderView) {
                    ((IFinderView) parent.getChildAt(i)).setCameraParameters(uprightPreviewWidth(), uprightPreviewHeight(), host.getPreviewMode());
                }
            }
        }
    }

    /**
     * The padded area of the first finder view beside this one, in upright frame pixels; null when
     * there is none.
     */
    private Rect finderRect() {
        if (previewWidth == 0 || previewHeight == 0 || !(getParent() instanceof ViewGroup)) {
            return null;
        }
        final ViewGroup parent = (ViewGroup) getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            final View view = parent.getChildAt(i);
            if (view instanceof IFinderView) {
                // Maps the finder's padding from view pixels to upright frame pixels. A 720x1280
                // frame shown at 1080x1920 scales by 2/3, so a left padding of 90 becomes 60.
                final float scaleX = (float) uprightPreviewWidth() / previewWidth;
                final float scaleY = (float) uprightPreviewHeight() / previewHeight;
                return new Rect((int) (view.getPaddingLeft() * scaleX), (int) (view.getPaddingTop() * scaleY),
                        (int) ((view.getWidth() - view.getPaddingRight()) * scaleX),
                        (int) ((view.getHeight() - view.getPaddingBottom()) * scaleY));
            }
        }
        return null;
    }

    /**
     * The part of the upright frame that shows inside this view, 0..1.
     */
    private RectF visibleRect() {
        // Before the first layout, the whole frame counts as visible.
        if (previewWidth == 0 || previewHeight == 0) {
            return new RectF(0f, 0f, 1f, 1f);
        }
        // A negative child offset means that many preview pixels are cropped on that side; max and
        // min clip to the view's bounds.
        final float left = Math.max(0, -surfaceView.getLeft());
        final float top = Math.max(0, -surfaceView.getTop());
        final float right = Math.min(previewWidth, getWidth() - surfaceView.getLeft());
        final float bottom = Math.min(previewHeight, getHeight() - surfaceView.getTop());
        // With a 1080x1920 full-bleed child in a 1080x1800 view, top is 60 and bottom 1860, giving
        // (0, 0.03125, 1, 0.96875).
        return new RectF(left / previewWidth, top / previewHeight, right / previewWidth, bottom / previewHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size the parent offers; the surface child is measured in onLayout instead.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    /**
     * Sizes the preview to the upright preview's aspect: covering the view (full bleed) or inside
     * it, centred.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        final int height = b - t;
        int childWidth = width;
        int childHeight = height;
        // With no preview size or an empty view, the surface simply fills the view.
        if (previewSize != null && width > 0 && height > 0) {
            final float scaleX = (float) width / uprightPreviewWidth();
            final float scaleY = (float) height / uprightPreviewHeight();
            // A 720x1280 upright preview in a 1080x1800 view has scaleX 1.5 and scaleY 1.40625.
            // Full bleed gives 1080x1920, cropped; fit gives 1013x1800.
            final float scale = host.useFullBleedPreview() ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
            childWidth = Math.round(uprightPreviewWidth() * scale);
            childHeight = Math.round(uprightPreviewHeight() * scale);
        }
        surfaceView.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        // Centres the child. In full bleed the offset can go negative, e.g. (1800 - 1920) / 2 =
        // -60, cropping top and bottom equally.
        final int left = (width - childWidth) / 2;
        final int top = (height - childHeight) / 2;
        surfaceView.layout(left, top, left + childWidth, top + childHeight);
        // Read on each frame to build the finder and visible rects.
        previewWidth = childWidth;
        previewHeight = childHeight;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the overlay sits on top of the preview.
        if (overlayPaint.getAlpha() > 0) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), overlayPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap focuses when it ends. Returning true for the other events too keeps the gesture,
        // so ACTION_UP arrives.
        if (autoFocusOnTouch && event.getAction() == MotionEvent.ACTION_UP) {
            autoFocus();
            return true;
        }
        return autoFocusOnTouch;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // startPreview does nothing while already previewing, so repeated size changes are
        // harmless; without a camera it waits for onResume.
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        stopPreview();
    }

    public interface AutofocusCallback {
        void onAutoFocusCompleted();
    }

    /**
     * Takes each preview frame from the camera and runs, one after another on its thread: the
     * pending-frame count, each frame handler until one claims the frame, and the buffer's return
     * to the camera. A claimed buffer stays with its handler and the camera gets a new one.
     */
    class FrameDispatcher implements Camera.PreviewCallback {
        final CameraView cameraView = CameraView.this;
        final AtomicInteger pendingFrames = new AtomicInteger(0);
        final AtomicReference<byte[]> currentBuffer = new AtomicReference<>();
        /**
         * One thread with an unbounded queue runs tasks in submission order, so each frame's steps
         * finish in sequence and frames never overlap. The idle thread ends after one second.
         */
        private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new FrameDispatcherThreadFactory(this));

        FrameDispatcher() {
            // The thread ends when no frames come.
            executor.allowCoreThreadTimeOut(true);
        }

        @Override
        public void onPreviewFrame(final byte[] data, Camera previewCamera) {
            // Frames without data, or arriving before a preview size exists, are dropped.
            if (data == null || previewSize == null) {
                return;
            }
            // Shared by this frame's tasks so later handlers and the buffer return see whether one
            // claimed it.
            final AtomicBoolean frameHandled = new AtomicBoolean(false);
            // Computed once as the frame arrives, so every handler of this frame sees the same
            // rects.
            final Rect finderRect = finderRect();
            final RectF visibleRect = visibleRect();
            executor.execute(new IncrementPendingFramesRunnable(this));
            // Iterates a snapshot of the handler set, so a handler added now starts with the next
            // frame.
            for (PreviewBuffer.FrameHandler handler : previewBuffer.getFrameHandlers()) {
                executor.execute(new FrameHandlingRunnable(this, frameHandled, handler, data,
                        previewSize.width, previewSize.height, frameOrientation, finderRect, visibleRect));
            }
            // Queued after every handler, so it runs once the claim flag is final.
            executor.execute(new RecycleBufferRunnable(this, frameHandled, data));
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // If the claimed array is still the camera's buffer, a new array of the same
                    // length (e.g. 1,382,400 bytes) replaces it and is queued. The compare fails
                    // if onResume has installed a different buffer meanwhile, so no array of a
                    // stale size is queued.
                    if (frameHandled.get() && currentBuffer.compareAndSet(data, new byte[data.length])) {
                        addPreviewCallbackBuffer(currentBuffer.get());
                    }
                }
            });
        }
    }
}
