package net.syvodor.snap.camera;

import android.content.Context;
import android.hardware.Camera;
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

/**
 * Hosts the CameraView as child 0; any other children are overlaid on the preview's bounds in
 * onLayout. onPause and onResume must run on the main thread.
 */
public class GalleroCameraView extends FrameLayout {

    /**
     * Wait between autofocus completing and taking the picture.
     */
    private static final int TAKE_PICTURE_DELAY_MS = 500;

    private CustomCameraHost cameraHost;
    private CameraView cameraView;

    private boolean resumed = false;

    /**
     * IDLE -> PENDING_SHOOT (waiting for autofocus) -> SHOOTING. Pause, resume, startPreview and
     * stopPreview all reset it to IDLE.
     */
    CameraState state = CameraState.IDLE;

    /**
     * Insertion-ordered and duplicate-free; these sets are not synchronized.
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
        // Either of the two SDK initializers counts as initialized.
        if (!GalleroSDKInitializer.isInitialized() && !net.syvodor.snap.GalleroSDKInitializer.isInitialized()) {
            throw new IllegalStateException("Gallero SDK is not initialized. Please use GalleroSDKInitializer.class for the first SDK initialization.");
        }
        this.cameraView = new CameraView(context);
        this.cameraHost = new CustomCameraHost(context);
        this.cameraView.setCameraHost(this.cameraHost);
        this.cameraView.setAutofocusCallback(new AutofocusListener());
        // -1 is MATCH_PARENT; the view goes in at index 0 so the preview stays below any overlay
        // children.
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        layoutParams.gravity = android.view.Gravity.CENTER;
        this.addView(this.cameraView, 0, layoutParams);
    }

    private void notifyPausedState() {
        for (final CameraStateCallback CameraStateCallback : this.stateCallbacks) {
            CameraStateCallback.onPause();
        }
    }

    private void notifyResumedState() {
        for (final CameraStateCallback CameraStateCallback : this.stateCallbacks) {
            CameraStateCallback.onResume();
        }
    }

    final void notifyTakePictureCancelled() {
        for (final CameraTakePictureCallback CameraTakePictureCallback : this.takePictureCallbacks) {
            CameraTakePictureCallback.onTakePictureCancelled();
        }
    }

    /**
     * State is set to SHOOTING before takePicture. An IllegalStateException from the camera resets
     * it to IDLE and cancels all take-picture callbacks.
     */
    final void performSnapping() {
        this.state = CameraState.SHOOTING;
        try {
            final Camera.Parameters cameraParameters = this.cameraView.getCameraParameters();
            // Asks for JPEG bytes only, no Bitmap, in single-shot mode.
            PictureTransaction pictureTransaction = new PictureTransaction(this.cameraHost)
                    .needBitmap(false)
                    .needByteArray(true)
                    .useSingleShotMode(true);
            // Copies the current flash mode into the shot; with no parameters the transaction
            // keeps its default.
            if (cameraParameters != null) {
                pictureTransaction = pictureTransaction.flashMode(cameraParameters.getFlashMode());
            }
            this.cameraView.takePicture(pictureTransaction);
        } catch (IllegalStateException ex) {
            this.state = CameraState.IDLE;
            notifyTakePictureCancelled();
        }
    }

    void addCameraStateCallback(final CameraStateCallback CameraStateCallback) {
        this.logger.logMethod();
        this.stateCallbacks.add(CameraStateCallback);
    }

    public void addPictureCallback(final PictureCallback PictureCallback) {
        this.logger.logMethod();
        this.cameraView.addPictureCallback(PictureCallback);
    }

    void addTakePictureCallback(final CameraTakePictureCallback CameraTakePictureCallback) {
        this.logger.logMethod();
        this.takePictureCallbacks.add(CameraTakePictureCallback);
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
    protected void onLayout(final boolean b, final int n, final int n2, final int n3, final int n4) {
        this.logger.logMethod();
        super.onLayout(b, n, n2, n3, n4);
        final View child = this.cameraView.getChildAt(0);
        if (child != null) {
            final int childCount = this.getChildCount();
            final int measureSpec = View.MeasureSpec.makeMeasureSpec(child.getWidth(), View.MeasureSpec.EXACTLY);
            final int measureSpec2 = View.MeasureSpec.makeMeasureSpec(child.getHeight(), View.MeasureSpec.EXACTLY);
            for (int i = 1; i < childCount; ++i) {
                final View child2 = this.getChildAt(i);
                if (!(child2 instanceof CameraView)) {
                    child2.measure(measureSpec, measureSpec2);
                    child2.layout(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
                }
            }
        }
    }

    /**
     * Does nothing unless resumed, so repeated calls are harmless.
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

    /**
     * resumed becomes the license state. With an inactive license the camera is still resumed, but
     * focus, preview and flash calls do nothing, and the next onResume runs again.
     */
    public void onResume() {
        ExecutionUtils.ensureMainThread();
        this.logger.logMethod();
        if (!this.resumed) {
            this.resumed = SapManagerProvider2.getSapManager().isLicenseActive();
            this.state = CameraState.IDLE;
            this.cameraView.onResume();
            this.notifyResumedState();
        }
    }

    void removeCameraStateCallback(final CameraStateCallback CameraStateCallback) {
        this.logger.logMethod();
        this.stateCallbacks.remove(CameraStateCallback);
    }

    public void removePictureCallback(final PictureCallback PictureCallback) {
        this.logger.logMethod();
        this.cameraView.removePictureCallback(PictureCallback);
    }

    void removeTakePictureCallback(final CameraTakePictureCallback CameraTakePictureCallback) {
        this.logger.logMethod();
        this.takePictureCallbacks.remove(CameraTakePictureCallback);
    }

    public void setAutoFocusOnTouch(boolean b) {
        this.cameraView.setAutoFocusOnTouch(b);
    }

    public void setAutoFocusSound(boolean b) {
        this.logger.logMethod();
        this.cameraHost.setAutoFocusEnabled(b);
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

    @RequiresApi(api = 17)
    public void setShutterSound(boolean enabled) {
        logger.logMethod();
        cameraHost.setShutterEnabled(enabled);
        cameraView.setShutterSound(enabled);
    }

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

    /**
     * A shot that is already pending or in progress is cancelled first. While paused the method
     * stops after cancelling; otherwise a new shot starts.
     */
    public void takePicture(boolean autoFocusBeforeSnapping) {
        logger.logMethod();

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
     * "torch" keeps the light on during preview. Ignored while paused or when the camera has no
     * flash support.
     */
    public void useFlash(final boolean b) {
        this.logger.logMethod();
        if (this.resumed && Utils.isFlashSupported(this.cameraView.getCameraParameters())) {
            final CameraView cameraView = this.cameraView;
            String flashMode;
            if (b) {
                flashMode = "torch";
            }
            else {
                flashMode = "off";
            }
            cameraView.setFlashMode(flashMode);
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
     * Fires on every autofocus completion and posts PendingShootRunnable on this view after
     * TAKE_PICTURE_DELAY_MS.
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
