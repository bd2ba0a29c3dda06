/*
 * A camera screen layout: it hosts the camera preview view at index 0 and lays any further
 * children over the preview area as overlays. A resumed flag gates focus, preview and flash calls,
 * and it is only set when onResume finds an active license. Taking a picture drives a small state
 * machine. A direct shot moves from IDLE to SHOOTING; with autofocus first, it waits in
 * PENDING_SHOOT until the completed autofocus posts the shot after a 500 ms delay. A new request
 * while a shot is pending or shooting cancels the old one. State and take-picture callbacks are
 * kept in sets and notified in insertion order.
 */
package net.syvodor.snap.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.commonsware.cwac.camera.PictureTransaction;

import io.gallero.sdk.GalleroSDKInitializer;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.syvodor.snap.sap.SapManagerProvider2;
import net.syvodor.snap.util.log.Logger;
import net.syvodor.snap.util.log.LoggerProvider;
import net.syvodor.snap.util.snap.Utils;
import net.syvodor.snap.util.thread.ExecutionUtils;

public class GalleroCameraView extends FrameLayout {

    /**
     * Wait between a completed autofocus and the shot it triggers.
     */
    private static final int TAKE_PICTURE_DELAY_MS = 500;

    private CustomCameraHost cameraHost;
    private CameraView cameraView;

    /**
     * True only from an onResume that finds an active license until the next onPause; focus, flash
     * and preview calls do nothing while it is false.
     */
    private boolean resumed = false;

    /**
     * IDLE with no shot, PENDING_SHOOT while waiting on autofocus, and SHOOTING from the moment a
     * capture is started.
     */
    CameraState state = CameraState.IDLE;

    /**
     * Insertion-ordered sets with no locking; a callback added twice is notified once.
     */
    private final Set<CameraStateCallback> stateCallbacks = new LinkedHashSet<CameraStateCallback>();
    private final Set<CameraTakePictureCallback> takePictureCallbacks = new LinkedHashSet<CameraTakePictureCallback>();

    private final Logger logger = LoggerProvider.getLogger();

    public GalleroCameraView(Context context) {
        super(context);
        initView(context);
    }

    public GalleroCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Either of the two SDK initializers is enough; with neither, the view cannot be built.
        if (!GalleroSDKInitializer.isInitialized() && !net.syvodor.snap.GalleroSDKInitializer.isInitialized()) {
            throw new IllegalStateException("Gallero SDK is not initialized. Please use GalleroSDKInitializer.class for the first SDK initialization.");
        }
        this.cameraView = new CameraView(context);
        this.cameraHost = new CustomCameraHost(context);
        this.cameraView.setCameraHost(this.cameraHost);
        this.cameraView.setAutofocusCallback(new AutofocusListener());
        // The view goes in at index 0 so the preview stays below any overlay children.
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = android.view.Gravity.CENTER;
        this.addView(this.cameraView, 0, layoutParams);
    }

    private void notifyPausedState() {
        for (final CameraStateCallback stateCallback : this.stateCallbacks) {
            stateCallback.onPause();
        }
    }

    private void notifyResumedState() {
        for (final CameraStateCallback stateCallback : this.stateCallbacks) {
            stateCallback.onResume();
        }
    }

    final void notifyTakePictureCancelled() {
        for (final CameraTakePictureCallback takePictureCallback : this.takePictureCallbacks) {
            takePictureCallback.onTakePictureCancelled();
        }
    }

    /**
     * Sets SHOOTING before capturing. The shot asks for a byte array only, without a bitmap, in
     * single-shot mode, and it carries the current flash mode when parameters are available.
     */
    final void performSnapping() {
        this.state = CameraState.SHOOTING;
        try {
            final Camera.Parameters cameraParameters = this.cameraView.getCameraParameters();
            PictureTransaction pictureTransaction = new PictureTransaction(this.cameraHost)
                    .needBitmap(false)
                    .needByteArray(true)
                    .useSingleShotMode(true);
            if (cameraParameters != null) {
                pictureTransaction = pictureTransaction.flashMode(cameraParameters.getFlashMode());
            }
            this.cameraView.takePicture(pictureTransaction);
        } catch (IllegalStateException ex) {
            this.state = CameraState.IDLE;
            notifyTakePictureCancelled();
        }
    }

    void addCameraStateCallback(final CameraStateCallback stateCallback) {
        this.logger.logMethod();
        this.stateCallbacks.add(stateCallback);
    }

    public void addPictureCallback(final PictureCallback pictureCallback) {
        this.logger.logMethod();
        this.cameraView.addPictureCallback(pictureCallback);
    }

    void addTakePictureCallback(final CameraTakePictureCallback takePictureCallback) {
        this.logger.logMethod();
        this.takePictureCallbacks.add(takePictureCallback);
    }

    public void autoFocus() {
        this.logger.logMethod();
        if (this.resumed) {
            this.cameraView.autoFocus();
        }
    }

    public void continuousFocus() {
        this.logger.logMethod();
        if (this.resumed) {
            this.cameraView.continuousFocus();
        }
    }

    public PreviewBuffer getPreviewBuffer() {
        return this.cameraView.getPreviewBuffer();
    }

    /**
     * Returns an empty list, not null, when the camera view has no parameters; the preview-size
     * getter below does the same.
     */
    public List<Camera.Size> getSupportedPictureSizes() {
        this.logger.logMethod();
        final Camera.Parameters cameraParameters = this.cameraView.getCameraParameters();
        List<Camera.Size> supportedPictureSizes;
        if (cameraParameters != null) {
            supportedPictureSizes = cameraParameters.getSupportedPictureSizes();
        }
        else {
            supportedPictureSizes = Collections.emptyList();
        }
        return supportedPictureSizes;
    }

    public List<Camera.Size> getSupportedPreviewSizes() {
        this.logger.logMethod();
        final Camera.Parameters cameraParameters = this.cameraView.getCameraParameters();
        List<Camera.Size> supportedPreviewSizes;
        if (cameraParameters != null) {
            supportedPreviewSizes = cameraParameters.getSupportedPreviewSizes();
        }
        else {
            supportedPreviewSizes = Collections.emptyList();
        }
        return supportedPreviewSizes;
    }

    @Deprecated
    public void lockToLandscape() {
        this.logger.logMethod();
        this.cameraView.lockToLandscape();
    }

    @Deprecated
    public void lockToPortrait() {
        this.logger.logMethod();
        this.cameraView.lockToPortrait();
    }

    /**
     * Overlay children are measured exactly to the preview's size (at most, a finder with no
     * children of its own would measure to its padding alone) and laid out on its bounds, so they
     * follow the preview area rather than this view's full bounds. Index 0 is skipped because
     * it is the camera view.
     */
    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        this.logger.logMethod();
        super.onLayout(changed, left, top, right, bottom);
        // The camera view's first child holds the preview; until it exists, no overlay is laid
        // out.
        final View child = this.cameraView.getChildAt(0);
        if (child != null) {
            final int childCount = this.getChildCount();
            final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(child.getWidth(), View.MeasureSpec.EXACTLY);
            final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(child.getHeight(), View.MeasureSpec.EXACTLY);
            for (int i = 1; i < childCount; ++i) {
                final View overlay = this.getChildAt(i);
                // Extra CameraView children keep the position that the default FrameLayout layout
                // gave them.
                if (!(overlay instanceof CameraView)) {
                    overlay.measure(widthMeasureSpec, heightMeasureSpec);
                    overlay.layout(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
                }
            }
        }
    }

    /**
     * Does nothing unless resumed, so repeated calls notify state callbacks only once. The shot
     * state is reset to IDLE, and take-picture callbacks are not notified here.
     */
    public void onPause() {
        ExecutionUtils.ensureMainThread();
        this.logger.logMethod();
        if (this.resumed) {
            this.resumed = false;
            this.state = CameraState.IDLE;
            this.cameraView.onPause();
            this.notifyPausedState();
        }
    }

    public void onResume() {
        ExecutionUtils.ensureMainThread();
        this.logger.logMethod();
        if (!this.resumed) {
            // resumed becomes true only with an active license. Without one, the camera view is
            // still resumed and the callbacks are still notified, but resumed stays false: a later
            // onResume runs this block again, and onPause does nothing.
            this.resumed = SapManagerProvider2.getSapManager().isLicenseActive();
            this.state = CameraState.IDLE;
            this.cameraView.onResume();
            this.notifyResumedState();
        }
    }

    void removeCameraStateCallback(final CameraStateCallback stateCallback) {
        this.logger.logMethod();
        this.stateCallbacks.remove(stateCallback);
    }

    public void removePictureCallback(final PictureCallback pictureCallback) {
        this.logger.logMethod();
        this.cameraView.removePictureCallback(pictureCallback);
    }

    void removeTakePictureCallback(final CameraTakePictureCallback takePictureCallback) {
        this.logger.logMethod();
        this.takePictureCallbacks.remove(takePictureCallback);
    }

    public void setAutoFocusOnTouch(boolean autoFocusOnTouch) {
        this.cameraView.setAutoFocusOnTouch(autoFocusOnTouch);
    }

    public void setAutoFocusSound(boolean enabled) {
        this.logger.logMethod();
        this.cameraHost.setAutoFocusEnabled(enabled);
    }

    public void setCameraOpenCallback(final CameraOpenCallback cameraOpenCallback) {
        this.logger.logMethod();
        this.cameraView.setCameraOpenCallback(cameraOpenCallback);
    }

    /**
     * Stored in the host for later camera opens; the live parameters are only updated while a
     * camera is open. Null restores the host's default from the next shot on.
     */
    public void setPictureSize(final Camera.Size size) {
        this.logger.logMethod();
        this.cameraHost.setPictureSize(size);
        final Camera.Parameters cameraParameters = this.cameraView.getCameraParameters();
        if (cameraParameters != null && size != null) {
            cameraParameters.setPictureSize(size.width, size.height);
            this.cameraView.setCameraParameters(cameraParameters);
        }
    }

    public void setPreviewMode(final CameraPreviewMode cameraPreviewMode) {
        this.logger.logMethod();
        this.cameraHost.setPreviewMode(cameraPreviewMode);
    }

    public void setPreviewSize(final Camera.Size previewSize) {
        this.logger.logMethod();
        this.cameraHost.setPreviewSize(previewSize);
        final Camera.Parameters cameraParameters = this.cameraView.getCameraParameters();
        // Null restores the host's fallback from the next camera open on.
        if (cameraParameters != null && previewSize != null) {
            cameraParameters.setPreviewSize(previewSize.width, previewSize.height);
            this.cameraView.setCameraParameters(cameraParameters);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void setShutterSound(boolean enabled) {
        logger.logMethod();
        cameraHost.setShutterEnabled(enabled);
        cameraView.setShutterSound(enabled);
    }

    /**
     * Both preview calls reset the shot state to IDLE and do nothing unless resumed.
     */
    public void startPreview() {
        this.logger.logMethod();
        if (this.resumed) {
            this.state = CameraState.IDLE;
            this.cameraView.startPreview();
        }
    }

    public void stopPreview() {
        this.logger.logMethod();
        if (this.resumed) {
            this.state = CameraState.IDLE;
            this.cameraView.stopPreview();
        }
    }

    public void takePicture(boolean autoFocusBeforeSnapping) {
        logger.logMethod();

        // Any shot that is pending or in progress is cancelled first, and take-picture callbacks
        // are told; if the view is paused, the request ends there.
        if (state != CameraState.IDLE) {
            state = CameraState.IDLE;
            notifyTakePictureCancelled();
            if (!resumed) {
                return;
            }
        }

        if (autoFocusBeforeSnapping) {
            // The picture is taken later, by the autofocus callback, after the delay. While
            // paused no autofocus runs, so the shot is cancelled at once.
            state = CameraState.PENDING_SHOOT;
            autoFocus();
            if (!resumed) {
                state = CameraState.IDLE;
                notifyTakePictureCancelled();
            }
        }
        else {
            performSnapping();
        }
    }

    public void unlockOrientation() {
        logger.logMethod();
        cameraView.unlockOrientation();
    }

    /**
     * Torch mode keeps the light on continuously rather than firing it with the shot. The call is
     * ignored unless the view is resumed and the parameters report flash support.
     */
    public void useFlash(final boolean enabled) {
        this.logger.logMethod();
        if (this.resumed && Utils.isFlashSupported(this.cameraView.getCameraParameters())) {
            String flashMode;
            if (enabled) {
                flashMode = Camera.Parameters.FLASH_MODE_TORCH;
            }
            else {
                flashMode = Camera.Parameters.FLASH_MODE_OFF;
            }
            this.cameraView.setFlashMode(flashMode);
        }
    }

    public void lockToLandscape(boolean inverse) {
        this.logger.logMethod();
        this.cameraView.lockToLandscape(inverse);
    }

    public void lockToPortrait(boolean inverse) {
        this.logger.logMethod();
        this.cameraView.lockToPortrait(inverse);
    }

    enum CameraState {
        IDLE,
        PENDING_SHOOT,
        SHOOTING
    }

    /**
     * Posts a PendingShootRunnable on this view's message queue, after TAKE_PICTURE_DELAY_MS, for
     * every completed autofocus, whatever the current state; galleroCameraView gives code holding
     * only the listener access to the enclosing view.
     */
    class AutofocusListener implements CameraView.AutofocusCallback {
        final GalleroCameraView galleroCameraView = GalleroCameraView.this;

        private AutofocusListener() {}

        @Override
        public void onAutoFocusCompleted() {
            logger.logMethod();
            postDelayed(new PendingShootRunnable(this), TAKE_PICTURE_DELAY_MS);
        }
    }
}
