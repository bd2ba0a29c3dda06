package net.syvodor.snap.camera;

import android.graphics.Rect;
import android.graphics.RectF;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Hands one preview frame to one handler. Once frameHandled is true, this handler is skipped.
 * RecycleBufferRunnable then keeps the buffer instead of returning it to the camera.
 */
class FrameHandlingRunnable implements Runnable {

    final CameraView.FrameDispatcher frameContext;
    final AtomicBoolean frameHandled;
    final PreviewBuffer.FrameHandler frameHandler;
    final byte[] frameData;
    final int width;
    final int height;
    final int rotation;
    final Rect clipRect;
    final RectF clipRectF;

    FrameHandlingRunnable(CameraView.FrameDispatcher frameContext, AtomicBoolean frameHandled, PreviewBuffer.FrameHandler frameHandler, byte[] frameData, int width, int height, int rotation, Rect clipRect, RectF clipRectF) {
        this.frameContext = frameContext;
        this.frameHandled = frameHandled;
        this.frameHandler = frameHandler;
        this.frameData = frameData;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.clipRect = clipRect;
        this.clipRectF = clipRectF;
    }

    @Override
    public void run() {
        frameContext.cameraView.logger.logMethod();
        if (!frameHandled.get()) {
            // The preview width and height are read from the view when this runs, not when the
            // task was created.
            boolean handled = frameHandler.handleFrame(
                    new PreviewBuffer.FrameHandler.Frame(
                            frameData,
                            width,
                            height,
                            rotation,
                            clipRect,
                            clipRectF,
                            frameContext.cameraView.previewWidth,
                            frameContext.cameraView.previewHeight)
            );
            // Stored as returned, so a false result leaves the frame unclaimed.
            frameHandled.set(handled);
        }
    }

}
